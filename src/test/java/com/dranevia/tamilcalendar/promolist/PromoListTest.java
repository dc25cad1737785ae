/*
 * Robolectric tests that hand PromoFunction.setPromotion a promo JSON and follow the intent it
 * starts into PromoListActivity. The promo's "value" field is itself a JSON string that names a
 * list URL on the stub server and a pData code, and the server answers each code with a fixed
 * list. setUp starts the server and turns on the English view before any screen is built. The
 * shared next() helper takes each started intent off the application's queue, so clicks and next()
 * calls must alternate in order. Rows are measured and laid out by hand before their view holders
 * are looked up.
 */
package com.dranevia.tamilcalendar.promolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubServer;
import com.dranevia.tamilcalendar.CommonWebviewActivity;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.otc_player.MediaPlayerActivity;
import com.dranevia.utils.PlayerState;
import com.dranevia.tamilcalendar.TemplesInfo;
import com.dranevia.tamilcalendar.otc_temples.TempleContentActivity;
import com.dranevia.testing.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A GL promo opens the promo list screen with the list its value names; also the list, share, web page and unknown promo routes. */
@RunWith(RobolectricTestRunner.class)
public class PromoListTest {
    /**
     * Base of every promo URL in these tests; lastRequest shows the parameters the list screen
     * actually sent.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        // commit() writes synchronously, so the English view is stored before any activity built
        // later reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("ENGLISH_VIEW", true).commit();
    }

    /**
     * Uses the application's shadow rather than one activity's, so it catches a start from any
     * context; each call removes one intent from the queue and gives null once it is empty.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void generalListPromoShowsItsRowsAndTheirActions() throws Exception {
        // A bare Activity is enough as the host, because only the intents it starts are checked.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // pData is forwarded to the server as a request parameter (checked below); GEN1 is the
        // code whose stub answer holds two rows.
        String value = new JSONObject().put("url", server.url() + "/apps/api/get_promo_list.php").put("pData", "GEN1").put("canPost", "Y").toString();
        // The value is nested as a string, not an object; pageTitle becomes the section title
        // asserted after the screen opens.
        String promo = new JSONObject().put("value", value).put("pageTitle", "Pooja offers").put("canTrack", "N").put("analyticsValue", "").toString();
        new PromoFunction().setPromotion("GL", promo, host);

        Intent open = next();
        // The GL code must route to the list screen, not to a web page or a player.
        assertEquals(PromoListActivity.class.getName(), open.getComponent().getClassName());
        // visible() attaches the window, so clicks and later layout behave as on a device.
        PromoListActivity list = Robolectric.buildActivity(PromoListActivity.class, open).setup().visible().get();
        assertEquals("Pooja offers", ((TextView) list.findViewById(R.id.tv_section_txt)).getText().toString());
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The list is fetched in the background, so this polls until the adapter holds the two
        // rows the stub server returns.
        assertTrue(Backend.await(() -> rows.getAdapter().getItemCount() == 2));
        assertEquals("GEN1", server.lastRequest("/apps/api/get_promo_list.php").param("pData"));

        // a row's promo shares its text
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Without an exact measure and layout the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition would return null.
        rows.layout(0, 0, 1080, 1920);
        // Tapping the second row shares that row's promo text through a chooser.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent share = next();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT, and the text checked is the one
        // in that inner intent.
        assertEquals("Navagraha temple tours", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // the contact button opens the web page
        TextView button = list.findViewById(R.id.promo_action_button);
        assertEquals("Visit the website", button.getText().toString());
        // The click goes to the surrounding layout rather than the labelled button, so this is the
        // view that opens the page.
        list.findViewById(R.id.promo_relativeLayout).performClick();
        Intent web = next();
        assertEquals(CommonWebviewActivity.class.getName(), web.getComponent().getClassName());
        // The web page's address is built from the stub server's base URL, so it follows whichever
        // port the server got.
        assertEquals(server.url() + "/files/promo_page.html", web.getStringExtra("url"));
    }

    @Test
    public void templeListPromoOpensATempleOrItsPage() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String value = new JSONObject().put("url", server.url() + "/apps/api/get_promo_list.php").put("pData", "TEM1").put("canPost", "Y").toString();
        // TL with TEM1 takes the same list screen, but the rows it gets are temples.
        new PromoFunction().setPromotion("TL", new JSONObject().put("value", value).put("pageTitle", "Temples").put("canTrack", "N").put("analyticsValue", "").toString(), host);

        PromoListActivity list = Robolectric.buildActivity(PromoListActivity.class, next()).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertTrue(Backend.await(() -> rows.getAdapter().getItemCount() == 2));
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        // Row 0's title comes from the first temple in the stub answer.
        assertEquals("Arulmigu Kapaleeswarar Temple", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title_view)).getText().toString());

        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent temple = next();
        assertEquals(TempleContentActivity.class.getName(), temple.getComponent().getClassName());
        // -1 as the default makes a missing extra fail instead of passing as index 0.
        assertEquals(0, temple.getIntExtra("templeIndex", -1));
        // The second temple row takes another route: it opens a page by URL with code K2 instead
        // of the temple screen.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent page = next();
        assertEquals(TemplesInfo.class.getName(), page.getComponent().getClassName());
        assertEquals(server.url() + "/apps/pages/thirukovil.php?code=K2", page.getStringExtra("url"));
    }

    @Test
    public void audioListPromoPlaysTheTappedSong() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String value = new JSONObject().put("url", server.url() + "/apps/api/get_promo_list.php").put("pData", "AUD1").put("canPost", "Y").toString();
        new PromoFunction().setPromotion("AL", new JSONObject().put("value", value).put("pageTitle", "Songs").put("canTrack", "N").put("analyticsValue", "").toString(), host);

        PromoListActivity list = Robolectric.buildActivity(PromoListActivity.class, next()).setup().visible().get();
        // The audio list lives under its own view id, promo_list, not recycler_view as in the GL
        // and TL lists.
        RecyclerView rows = list.findViewById(R.id.promo_list);
        assertTrue(Backend.await(() -> rows.getAdapter().getItemCount() == 2));
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        assertEquals("Suprabhatam", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.track_title)).getText().toString());

        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent player = next();
        assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
        // audioIndex is the tapped row's position, here 1 for the second song.
        assertEquals(1, player.getIntExtra("audioIndex", -1));
        // Both rows are put in the shared playlist, not only the tapped one, so the player can
        // move on from index 1.
        assertEquals(2, PlayerState.playlist.size());
    }

    @Test
    public void unknownSourceOpensNothing() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The value "x" is not JSON and there is no pageTitle; the code alone must decide that
        // nothing opens.
        new PromoFunction().setPromotion("NOSUCH", new JSONObject().put("value", "x").put("canTrack", "N").put("analyticsValue", "").toString(), host);
        assertNull(next());
    }

    /** A list the server answers empty shows the nothing-to-show view with its retry button (the screen stayed blank). */
    @Test
    public void anEmptyPromoListShowsTheEmptyView() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Each triple is the promo code, the name of the empty view's id and the pData the server
        // answers with an empty list; GL and TL share one empty view, while AL has its own and its
        // own code.
        for (String[] promo : new String[][] {{"GL", "empty_state_container", "NONE"}, {"TL", "empty_state_container", "NONE"}, {"AL", "ll_empty_view", "AUD0"}}) {
            String value = new JSONObject().put("url", server.url() + "/apps/api/get_promo_list.php").put("pData", promo[2]).put("canPost", "Y").toString();
            new PromoFunction().setPromotion(promo[0], new JSONObject().put("value", value).put("pageTitle", "List").put("canTrack", "N").put("analyticsValue", "").toString(), host);
            PromoListActivity list = Robolectric.buildActivity(PromoListActivity.class, next()).setup().visible().get();
            // The id is resolved by name at run time, so one loop can check three layouts.
            View empty = list.findViewById(list.getResources().getIdentifier(promo[1], "id", list.getPackageName()));
            // The promo code is the assertion message, so a failure names the route that stayed
            // blank.
            assertTrue(promo[0], Backend.await(() -> empty.getVisibility() == View.VISIBLE));
        }
    }

    /** At phone size a temple promo's list and an audio promo's list take the screen (their empty holders did). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void promoListsAreOnScreenAtPhoneSize() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Each pair is the promo code, its pData and the name of the list's view id.
        for (String[] promo : new String[][] {{"TL", "TEM1", "recycler_view"}, {"AL", "AUD1", "promo_list"}}) {
            String value = new JSONObject().put("url", server.url() + "/apps/api/get_promo_list.php").put("pData", promo[1]).put("canPost", "Y").toString();
            new PromoFunction().setPromotion(promo[0], new JSONObject().put("value", value).put("pageTitle", "List").put("canTrack", "N").put("analyticsValue", "").toString(), host);
            PromoListActivity list = Robolectric.buildActivity(PromoListActivity.class, next()).setup().visible().get();
            RecyclerView rows = list.findViewById(list.getResources().getIdentifier(promo[2], "id", list.getPackageName()));
            // getGlobalVisibleRect is true only when some part of the list is inside the window,
            // so a zero-height list fails even with rows loaded.
            assertTrue(Backend.await(() -> rows.getAdapter().getItemCount() > 0 && rows.getGlobalVisibleRect(new android.graphics.Rect())));
        }
    }
}
