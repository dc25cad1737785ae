/*
 * Tests the shorts pager under Robolectric, running with a plain Application as the app class.
 * setUp turns on ENGLISH_VIEW and turns off the swipe guide in default preferences, and open
 * builds ShortsViewPagerActivity with the feed URL inside the shorts_bundle extra. The first test
 * checks the first item and its button's web page, then checks paging: requests go out from
 * startIndex 3 and then 6, and the count reaches seven. The other tests check that position 2
 * binds a VideoViewHolder and that a failing URL shows the full-screen error.
 */
package com.dranevia.shorts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.dranevia.shorts.view.ShortsAdapter;
import com.dranevia.shorts.view.ShortsViewPagerActivity;
import com.dranevia.stubserver.StubServer;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The shorts feed opened as PromoFunction's SHORTS route opens it, paged from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShortsViewPagerActivityTest {

    private Application app;

    @Before
    public void setUp() {
        // With the class-level Config this is a plain Application, and the preferences below are
        // written to its default file.
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ENGLISH_VIEW", true)
                .putBoolean("SHOW_SHORTS_SWIPE_GUIDE", false).commit(); // the swipe guide was seen before
    }

    /** As PromoFunction.setPromotion("SHORTS", url, ctx) starts it. */
    private ShortsViewPagerActivity open(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        Intent intent = new Intent(app, ShortsViewPagerActivity.class).putExtra("shorts_bundle", bundle);
        return Robolectric.buildActivity(ShortsViewPagerActivity.class, intent).setup().get();
    }

    @Test
    public void shortsLoadFromThePromoUrlAndPageOnNearTheEnd() {
        // Started inside the test rather than in setUp, because the feed URL is built from this
        // server's url().
        StubServer server = Backend.start();
        ShortsViewPagerActivity screen = open(server.url() + "/apps_v1/api/get_shorts.php");
        ViewPager2 pager = screen.findViewById(R.id.shorts_view_pager);
        // Items load after the activity is set up, so the wait ends once getContentCount, the
        // count the paging checks use, reaches three.
        assertTrue(Backend.await(() -> pager.getAdapter() != null && ((ShortsAdapter) pager.getAdapter()).getContentCount() >= 3));
        assertEquals(View.GONE, screen.findViewById(R.id.initial_loader).getVisibility());

        // ViewPager2 keeps its pages in an inner RecyclerView at child 0; the measure and layout
        // below create the holder for position 0.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        View first = pages.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Temple of the day 1", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("Read more", ((TextView) first.findViewById(R.id.actionButton)).getText().toString());
        // Its button opens the item's promo (a web page) through PromoFunction.
        first.findViewById(R.id.actionButton).performClick();
        // The started activity carries the item's link as its url extra.
        Intent web = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals("https://example.org/temple/1", web.getStringExtra("url"));

        // The page three from the end asks for the next page, from where the last one ended.
        assertTrue(Backend.await(() -> ((ShortsAdapter) pager.getAdapter()).getContentCount() >= 6));
        // Once six items are in, the last request asked from startIndex 3, where the first three
        // items ended.
        assertEquals("3", server.lastRequest("/apps_v1/api/get_shorts.php").param("startIndex"));
        // Moving without smooth scrolling straight to three from the end triggers the next
        // request.
        pager.setCurrentItem(((ShortsAdapter) pager.getAdapter()).getContentCount() - 3, false);
        assertTrue(Backend.await(() -> ((ShortsAdapter) pager.getAdapter()).getContentCount() == 7));
        // The count reaches seven after a request from startIndex 6, where the second load ended.
        assertEquals("6", server.lastRequest("/apps_v1/api/get_shorts.php").param("startIndex"));
    }

    @Test
    public void aVideoItemBindsTheAppsOwnPlayer() {
        ShortsViewPagerActivity screen = open(Backend.start().url() + "/apps_v1/api/get_shorts.php");
        ViewPager2 pager = screen.findViewById(R.id.shorts_view_pager);
        assertTrue(Backend.await(() -> pager.getAdapter() != null && ((ShortsAdapter) pager.getAdapter()).getContentCount() >= 3));
        pager.setCurrentItem(2, false); // the first "V" item
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 1920);
        // The holder at position 2 exists only because of the layout pass above, and it must be
        // the adapter's VideoViewHolder type.
        assertTrue(((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(2) instanceof ShortsAdapter.VideoViewHolder);
    }

    @Test
    public void aServerErrorShowsTheFullScreenError() {
        StubServer server = Backend.start();
        ShortsViewPagerActivity screen = open(server.url() + "/down/get_shorts.php");
        // The /down path gives a failing answer: the error layout is polled until it shows, and
        // the initial loader must then be hidden.
        assertTrue(Backend.await(() -> screen.findViewById(R.id.fullscreen_error_layout).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, screen.findViewById(R.id.initial_loader).getVisibility());
    }
}
