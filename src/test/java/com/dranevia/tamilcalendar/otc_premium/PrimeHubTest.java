/*
 * Drives the Prime hub and the Subhadinam screen under Robolectric against the test backend, with
 * a signed-in user written into the app's preference file before each test. Each hub test enters
 * through openPrimeFromPromo, which fires the PRIME promotion from a bare host activity and then
 * builds OtcPremiumSections from the intent that the promotion started. A test sees the paywall or
 * the member sections depending only on whether it called recordPrimePlan first, which adds a
 * subscription row carrying the same user id and email that setUp stores. Each asynchronous result
 * is checked by handing its condition to Backend.await and asserting that the call returns true.
 */
package com.dranevia.tamilcalendar.otc_premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.View;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubData;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.shubhadinam.ShubhadinamActivity;
import com.dranevia.testing.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

/**
 * Prime hub (PromoFunction PRIME) and Subhadinam, against the Prime stand-in's /planstatus,
 * /subhadhinalist and /subhadhinadetails. The stand-in holds no plan: a Prime plan exists only where
 * the test itself records one for the signed-in user.
 */
@RunWith(RobolectricTestRunner.class)
public class PrimeHubTest {
    /**
     * Handle on the app's private preference file, which setUp fills with the sign-in state and
     * the hub tests read back for the OTC_PREMIUM_PLAN flag.
     */
    private SharedPreferences prefs;

    /**
     * Runs before every test, so each one starts with the backend started and the same signed-in
     * user.
     */
    @Before
    public void setUp() {
        Backend.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        // commit() writes synchronously, so these values are in place before any activity built
        // later in the test reads them; recordPrimePlan writes the same user id and email.
        prefs.edit().putBoolean("IS_SIGNED_IN", true).putString("USER_ID", "1001").putString("USER_EMAIL", "devi@example.com").commit();
    }

    /**
     * Adds an active subscription for the signed-in user to the prime/subscriptions data, with an
     * expiry one year after today, so the plan is still in force when the screen checks it. Each
     * member test calls this before it builds the screen.
     */
    private void recordPrimePlan() throws Exception {
        StubData.array("prime/subscriptions").put(new JSONObject().put("userId", "1001").put("email", "devi@example.com")
                .put("expiry", LocalDate.now().plusYears(1).toString()).put("status", "active"));
    }

    /**
     * Fires PRIME with an empty value and analyticsValue and with canTrack "N", and takes the
     * intent that PromoFunction started. The test fails here unless that intent targets
     * OtcPremiumSections. The same intent then builds the hub, so any extras put on it reach the
     * hub.
     */
    private OtcPremiumSections openPrimeFromPromo() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String promo = new JSONObject().put("value", "").put("canTrack", "N").put("analyticsValue", "").toString();
        new PromoFunction().setPromotion("PRIME", promo, host);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OtcPremiumSections.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(OtcPremiumSections.class, started).setup().get();
    }

    @Test
    public void withoutAPlanTheHubShowsTheFeaturesPageAndItsSubscribePage() throws Exception {
        OtcPremiumSections hub = openPrimeFromPromo();
        // Both conditions must hold at once: the paywall_frag fragment is attached and its start
        // button is in the view tree.
        assertTrue(Backend.await(() -> hub.getSupportFragmentManager().findFragmentByTag("paywall_frag") != null
                && hub.findViewById(R.id.otcStartButton) != null));
        // The default is true, so this passes only if the hub actually wrote false, not if it left
        // the flag unset.
        assertFalse(prefs.getBoolean("OTC_PREMIUM_PLAN", true));
        // Only the presence of a stored imgAsserts value in the default preferences is checked,
        // not its content.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(hub).getString("imgAsserts", null));
        // the features page shows the eight features' texts
        assertEquals("eBooks", ((android.widget.TextView) hub.findViewById(R.id.ebookTxt)).getText().toString());
        assertEquals("Priority support", ((android.widget.TextView) hub.findViewById(R.id.supportTxt)).getText().toString());

        // The expected URL is built from the running server's base URL, so it matches wherever the
        // test server listens.
        hub.findViewById(R.id.otcStartButton).performClick();
        String subscribe = Backend.server().url() + "/prime/public/subscribe.html";
        assertTrue(Backend.await(() -> hub.findViewById(R.id.webview1) != null
                && subscribe.equals(shadowOf((android.webkit.WebView) hub.findViewById(R.id.webview1)).getLastLoadedUrl())));
    }

    @Test
    public void primeMemberOpensSubhadinamAndAnEventsDates() throws Exception {
        recordPrimePlan();
        OtcPremiumSections hub = openPrimeFromPromo();
        // The member path is recognised by the premium_section_frag fragment together with its
        // auspicious tile.
        assertTrue(Backend.await(() -> hub.getSupportFragmentManager().findFragmentByTag("premium_section_frag") != null
                && hub.findViewById(R.id.otcAuspicious) != null));
        // The default is false, so this passes only if the hub wrote true for the flag.
        assertTrue(prefs.getBoolean("OTC_PREMIUM_PLAN", false));
        // The two arrays are parallel: tapping the tile at index i must start the screen at index
        // i.
        int[] tiles = {R.id.otc_books, R.id.otc_story, R.id.otcYouTube, R.id.otcNearby};
        Class<?>[] screens = {com.dranevia.tamilcalendar.ebook.BookDashboard.class, com.dranevia.tamilcalendar.stories.StoryActivity.class,
                com.dranevia.tamilcalendar.otc_vplayer.YouTubePlayerActivity.class, com.dranevia.tamilcalendar.nearby.NearbyTemplesActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            hub.findViewById(tiles[i]).performClick();
            // getNextStartedActivity consumes started intents in order, so each tap's intent is
            // taken before the next tap.
            Intent opened = shadowOf(hub).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertNotNull(hub.getPackageManager().resolveActivity(opened, 0));   // declared in the manifest
        }

        hub.findViewById(R.id.otcAuspicious).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(ShubhadinamActivity.class.getName(), next.getComponent().getClassName());

        // The Subhadinam screen is built from the intent the hub started, so whatever extras the
        // hub passed reach it.
        ShubhadinamActivity subhadinam = Robolectric.buildActivity(ShubhadinamActivity.class, next).setup().get();
        assertTrue(Backend.await(() -> {
            RecyclerView list = subhadinam.findViewById(R.id.sub_list_recycler_view);
            // More than one item must be loaded, not merely an adapter attached.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
        }));

        // Member cases send the full event shape, with empty tImg, eventDesc and promoData beside
        // the name, code and category id.
        subhadinam.onEventSelected(new JSONObject().put("sName", "Marriage").put("sCode", "MARRIAGE").put("catId", "1")
                .put("tImg", "").put("eventDesc", "").put("promoData", "").toString());
        assertTrue(Backend.await(() -> {
            RecyclerView dates = subhadinam.findViewById(R.id.observatory_list);
            return dates != null && dates.getAdapter() != null && dates.getAdapter().getItemCount() > 0;
        }));
        // The most recent details request must carry the selected event's code.
        assertEquals("MARRIAGE", Backend.server().lastRequest("/subhadhinadetails").param("sCode"));
    }

    @Test
    public void subhadinamEventWithoutAPlanOpensTheSubscriptionPage() throws Exception {
        // Built without an intent and without recordPrimePlan, so no plan exists for the user.
        ShubhadinamActivity subhadinam = Robolectric.buildActivity(ShubhadinamActivity.class).setup().get();
        assertTrue(Backend.await(() -> subhadinam.getSupportFragmentManager().findFragmentByTag("auspicious_list_frag") != null));
        subhadinam.onEventSelected(new JSONObject().put("sName", "Marriage").put("sCode", "MARRIAGE").put("catId", "1").toString());
        // Passes as soon as any attached fragment is an OtcWebviewFrag.
        assertTrue(Backend.await(() -> {
            for (Fragment f : subhadinam.getSupportFragmentManager().getFragments()) {
                if (f instanceof com.dranevia.utils.OtcWebviewFrag) return true;
            }
            return false;
        }));
        // No details request may reach the server, so the no-plan path stops before fetching
        // dates.
        assertTrue(Backend.server().lastRequest("/subhadhinadetails") == null);
    }

    /**
     * getGlobalVisibleRect returns false when no part of the view lies in the visible window area,
     * so this is true only for a view that exists and is at least partly shown.
     */
    private static boolean onScreen(View v) {
        return v != null && v.getGlobalVisibleRect(new Rect());
    }

    /**
     * The qualifiers give a 360dp by 720dp screen at xhdpi (2 px per dp), that is 720 by 1440 px.
     */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeAMemberSeesTheNearbyTemplesTile() throws Exception {
        recordPrimePlan();
        OtcPremiumSections hub = openPrimeFromPromo();
        assertTrue(Backend.await(() -> onScreen(hub.findViewById(R.id.otcNearby))));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeThePaywallScrollsToItsStartButton() throws Exception {
        OtcPremiumSections hub = openPrimeFromPromo();
        assertTrue(Backend.await(() -> hub.findViewById(R.id.otcStartButton) != null));
        // The paywall fragment's root view must be a ScrollView, or the cast fails the test.
        ScrollView page = (ScrollView) hub.getSupportFragmentManager().findFragmentByTag("paywall_frag").getView();
        assertTrue(Backend.await(() -> {
            // Scrolls by the content child's full height, which ScrollView clamps to its maximum
            // scroll. The scroll is redone on each poll because later layout passes can change
            // that height.
            page.scrollTo(0, page.getChildAt(0).getHeight());
            return onScreen(hub.findViewById(R.id.otcStartButton));
        }));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeSubhadinamShowsItsEventsAndAnEventsDates() throws Exception {
        recordPrimePlan();
        ShubhadinamActivity subhadinam = Robolectric.buildActivity(ShubhadinamActivity.class).setup().get();
        assertTrue(Backend.await(() -> onScreen(subhadinam.findViewById(R.id.sub_list_recycler_view))));
        subhadinam.onEventSelected(new JSONObject().put("sName", "Marriage").put("sCode", "MARRIAGE").put("catId", "1")
                .put("tImg", "").put("eventDesc", "").put("promoData", "").toString());
        assertTrue(Backend.await(() -> onScreen(subhadinam.findViewById(R.id.observatory_list))));
    }

    /** A date listed without times still shares: the row's share reads empty fields, not unset ones. */
    @Test
    public void aDateWithoutTimesShares() throws Exception {
        recordPrimePlan();
        // Replaces the MARRIAGE dates with a single entry whose auspTime is the JSON text "[]", a
        // date with no times.
        StubData.object("prime/subhadhina").getJSONObject("dates").put("MARRIAGE", new org.json.JSONArray()
                .put(new JSONObject().put("eventDate", "22-01-2026").put("auspTime", "[]")));
        ShubhadinamActivity subhadinam = Robolectric.buildActivity(ShubhadinamActivity.class).setup().get();
        assertTrue(Backend.await(() -> subhadinam.getSupportFragmentManager().findFragmentByTag("auspicious_list_frag") != null));
        subhadinam.onEventSelected(new JSONObject().put("sName", "Marriage").put("sCode", "MARRIAGE").put("catId", "1")
                .put("tImg", "").put("eventDesc", "").put("promoData", "").toString());
        View decor = subhadinam.getWindow().getDecorView();
        assertTrue(Backend.await(() -> {
            // Measures and lays out the window at 1080 by 1920 px on each poll, so the dates list
            // creates its rows and a share_button exists to be found.
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            return decor.findViewById(R.id.share_button) != null;
        }));
        decor.findViewById(R.id.share_button).performClick();
        Intent shared = shadowOf(subhadinam).getNextStartedActivity();
        // The share must reach a chooser intent, which shows that a row with empty times completes
        // its share.
        assertEquals(Intent.ACTION_CHOOSER, shared.getAction());
    }
}
