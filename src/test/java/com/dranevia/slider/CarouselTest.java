/*
 * Drives the gallery carousel against a stub server. openPongalGallery builds the main screen and
 * hands PromoFunction a GALLERYV1 promo naming the gallery endpoint and a galleryId. It then
 * launches the activity that promo started and waits until the pager holds two pages. Both tests
 * use that helper: one checks the title, the request params and that a page's bottom link starts
 * ArticleListActivity; the other checks that the share button follows the page on screen. Each
 * test measures and lays out the pager before looking up page views.
 */
package com.dranevia.slider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dranevia.stubserver.StubServer;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TamilDailyCalendar;
import com.dranevia.tamilcalendar.articlelist.view.ArticleListActivity;
import com.dranevia.testing.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A GALLERYV1 promo opens the carousel, which loads the gallery its promo names and opens a page's promo. */
@RunWith(RobolectricTestRunner.class)
public class CarouselTest {

    /** Opens the carousel the way a GALLERYV1 promo on the main screen does, once its two pages have loaded. */
    private static carouselActivity openPongalGallery(StubServer server) throws Exception {
        TamilDailyCalendar host = Robolectric.buildActivity(TamilDailyCalendar.class).setup().get();
        // The promo's value is itself JSON text nested under "value", so the url and params travel
        // as a string; params carries galleryId "pongal", which the server later receives as the
        // params field.
        JSONObject value = new JSONObject().put("url", server.url() + "/apps_v1/api/get_gallery.php")
                .put("params", new JSONObject().put("galleryId", "pongal"));
        new PromoFunction().setPromotion("GALLERYV1", new JSONObject().put("value", value.toString())
                .put("canTrack", "N").put("analyticsValue", "").toString(), host);
        // Robolectric only records the started intent; the carousel is then built from that same
        // intent so it sees the extras the promo put there.
        Intent opened = shadowOf(host).getNextStartedActivity();
        carouselActivity gallery = Robolectric.buildActivity(carouselActivity.class, opened).setup().get();
        ViewPager pager = gallery.findViewById(R.id.carouselViewPager);
        // The pages load from the stub server off the test's thread, so the test waits on the
        // adapter count and fails if two pages never arrive.
        assertTrue(Backend.await(() -> pager.getAdapter().getCount() == 2));
        return gallery;
    }

    @Test
    public void galleryPromoShowsTheServersPagesAndAPageOpensItsPromo() throws Exception {
        StubServer server = Backend.start();
        carouselActivity gallery = openPongalGallery(server);
        ViewPager pager = gallery.findViewById(R.id.carouselViewPager);
        assertEquals("பொங்கல் வாழ்த்துகள்", ((TextView) gallery.findViewById(R.id.titleView)).getText().toString());
        // The server receives params as the exact JSON text of the object built above.
        assertEquals("{\"galleryId\":\"pongal\"}", server.lastRequest("/apps_v1/api/get_gallery.php").param("params"));

        // The pager's page views are only there to find after a measure and layout pass; exact
        // 1080 by 1920 specs give it a phone-sized area so child 0 is the first page.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        TextView link = pager.getChildAt(0).findViewById(R.id.bottom_text_view);
        assertEquals("ராசிபலன் படிக்க", link.getText().toString());
        link.performClick();
        assertEquals(ArticleListActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    /** The share button follows the page on screen: page 1 shares its text, page 2 (textShare "N") hides it. */
    @Test
    public void shareButtonSharesThePageOnScreen() throws Exception {
        carouselActivity gallery = openPongalGallery(Backend.start());
        ViewPager pager = gallery.findViewById(R.id.carouselViewPager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);

        View share = gallery.findViewById(R.id.shareButton);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        // Sharing goes through a chooser, so the page text sits in the wrapped intent under
        // EXTRA_INTENT, not on the chooser itself.
        assertEquals("இனிய பொங்கல் வாழ்த்துகள்", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // Switching without smooth scroll makes the page change take effect at once, so the
        // visibility can be checked on the next line.
        pager.setCurrentItem(1, false);
        assertEquals(View.INVISIBLE, share.getVisibility());
    }
}
