/*
 * Checks screens that show web content or wrap a fragment, all opened through
 * PromoFunction.setPromotion, against a local stub server from Backend. setUp starts the server
 * and stores a signed-in user. promo runs setPromotion from a plain host activity and returns the
 * intent it started, which each test then builds into the real screen. Source "WA" leads to
 * CommonWebviewActivity and "FWA" to FragWrapperActivity, where the "screen" value picks the
 * fragment that fragment() later finds. Anything loaded asynchronously is polled with
 * Backend.await, and phone-size tests compare on-screen rectangles to check order and visibility.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dranevia.stubserver.StubData;
import com.dranevia.stubserver.StubServer;
import com.dranevia.tamilcalendar.otc_premium.WebPageFragment;
import com.dranevia.testing.Backend;
import com.dranevia.utils.FragWrapperActivity;
import com.dranevia.utils.OtcWebviewFrag;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.Calendar;

/** Web page (PromoFunction WA), fragment wrapper screens (PromoFunction FWA) and the IOT daily page. */
@RunWith(RobolectricTestRunner.class)
public class WebContainersTest {
    /**
     * Started anew in setUp for each test. Its url() is the base of the pages loaded, and
     * lastRequest exposes what screens asked it for.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        // The signed-in flag, user id and email are saved with commit, so they are stored before
        // any screen reads them. The subscription records and the email placeholder tests below
        // depend on these exact values.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("IS_SIGNED_IN", true).putString("USER_ID", "1001").putString("USER_EMAIL", "devi@example.com").commit();
    }

    /**
     * canTrack "N" and an empty analyticsValue are added before the data is serialized, so callers
     * pass only the promo-specific keys. JSONObject.put returns and changes the same object, so
     * the caller's data gains these keys too.
     */
    private Intent promo(String source, JSONObject data) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new PromoFunction().setPromotion(source, data.put("canTrack", "N").put("analyticsValue", "").toString(), host);
        // Precondition: setPromotion started an activity for a result from the host. Otherwise the
        // read returns null and .intent throws a NullPointerException.
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }

    @Test
    public void webPromoOpensThePageWithItsTitle() throws Exception {
        String page = server.url() + "/prime/public/success.html";
        Intent open = promo("WA", new JSONObject().put("value", page).put("adBanner", "0").put("adFS", "0")
                .put("textShare", "Share this").put("pageTitle", "Temple festival"));
        assertEquals(CommonWebviewActivity.class.getName(), open.getComponent().getClassName());

        CommonWebviewActivity screen = Robolectric.buildActivity(CommonWebviewActivity.class, open).setup().get();
        assertEquals("Temple festival", ((TextView) screen.findViewById(R.id.txtHeader)).getText().toString());
        // Robolectric's WebView shadow records the requested URL rather than fetching it, so this
        // checks what was asked to load.
        assertEquals(page, shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** The page's title heads it and the web view takes the rest of a phone's screen. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeTheWebPageIsHeadedByItsTitle() throws Exception {
        Intent open = promo("WA", new JSONObject().put("value", server.url() + "/prime/public/success.html").put("adBanner", "0").put("adFS", "0")
                .put("textShare", "Y").put("pageTitle", "Temple festival"));
        CommonWebviewActivity screen = Robolectric.buildActivity(CommonWebviewActivity.class, open).setup().get();
        Rect title = new Rect(), web = new Rect();
        assertTrue(screen.findViewById(R.id.txtHeader).getGlobalVisibleRect(title));
        // Robolectric's WebView measures nothing; the frame it fills shows where it stands.
        assertTrue(((android.view.View) screen.findViewById(R.id.webView).getParent()).getGlobalVisibleRect(web));
        // With xhdpi at 2 px per dp, more than 1000 px is more than 500 of the 720 dp height. The
        // web frame below the title therefore takes most of the screen.
        assertTrue(title.bottom <= web.top && web.height() > 1000);
        assertTrue(screen.findViewById(R.id.fab).getGlobalVisibleRect(new Rect()));
    }

    /**
     * Returns the first fragment of the given type held by the support fragment manager, or null
     * while none is attached. Callers wrap it in Backend.await for that reason. Only fragments of
     * that manager are searched, not their child fragments.
     */
    private static <T> T fragment(FragWrapperActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    @Test
    public void wrapperPromoShowsThePageInTheWebFragment() throws Exception {
        String page = server.url() + "/prime/public/success.html";
        Intent open = promo("FWA", new JSONObject().put("value", page).put("screen", "FSWA"));
        assertEquals(FragWrapperActivity.class.getName(), open.getComponent().getClassName());

        FragWrapperActivity screen = Robolectric.buildActivity(FragWrapperActivity.class, open).setup().get();
        // All three must hold in one poll: the web fragment is attached, its web view is inflated,
        // and that view has loaded the promo page.
        assertTrue(Backend.await(() -> fragment(screen, OtcWebviewFrag.class) != null
                && screen.findViewById(R.id.webview1) != null
                && page.equals(shadowOf((WebView) screen.findViewById(R.id.webview1)).getLastLoadedUrl())));
    }

    @Test
    public void webFragmentBridgeKeepsTheUsersDetailsOffPlainHttp() throws Exception {
        String page = "https://www.app-portal.example/offers/index.html";
        Intent open = promo("FWA", new JSONObject().put("value", page).put("screen", "FSWA"));
        FragWrapperActivity screen = Robolectric.buildActivity(FragWrapperActivity.class, open).setup().get();
        assertTrue(Backend.await(() -> screen.findViewById(R.id.webview1) != null
                && page.equals(shadowOf((WebView) screen.findViewById(R.id.webview1)).getLastLoadedUrl())));
        WebView web = screen.findViewById(R.id.webview1);
        // The bridge is looked up by the name "reload" under which the fragment registered it, so
        // the test can call it directly as page script would.
        OtcWebviewFrag.PageInterface bridge = (OtcWebviewFrag.PageInterface) shadowOf(web).getJavascriptInterface("reload");

        // The http link carries the [EMAIL] token. After idling, the last loaded URL is still the
        // https page, so the request was not followed.
        bridge.loadNewPage("http://www.app-portal.example/offers/next.html?email=[EMAIL]");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void webFragmentCoversTheScreenItIsAddedOver() throws Exception {
        Intent open = promo("FWA", new JSONObject().put("value", server.url() + "/prime/public/success.html").put("screen", "FSWA"));
        FragWrapperActivity screen = Robolectric.buildActivity(FragWrapperActivity.class, open).setup().get();
        assertTrue(Backend.await(() -> fragment(screen, OtcWebviewFrag.class) != null && fragment(screen, OtcWebviewFrag.class).getView() != null));
        android.view.View root = fragment(screen, OtcWebviewFrag.class).getView();
        // A non-null background hides whatever lies beneath, and a clickable root consumes touches
        // so they do not reach the screen it covers.
        assertTrue(root.getBackground() != null && root.isClickable());
        // The error view's parent must be offline_layout, which places the offline panel inside
        // the fragment's own layout.
        assertEquals(R.id.offline_layout, ((android.view.View) root.findViewById(R.id.offline_layout_error).getParent()).getId());
    }

    @Test
    public void subscriptionInfoShowsTheRunningPlanOrOffersOne() throws Exception {
        // This intent is built directly with an empty url and the SUBSINFO screen rather than
        // going through promo.
        Intent info = new Intent(RuntimeEnvironment.getApplication(), FragWrapperActivity.class).putExtra("url", "").putExtra("screen", "SUBSINFO");
        FragWrapperActivity noPlan = Robolectric.buildActivity(FragWrapperActivity.class, info).setup().get();
        // With no subscription stored on the stub server, the screen attaches a WebPageFragment.
        // The next phone-size test shows this is the ad-free page.
        assertTrue(Backend.await(() -> fragment(noPlan, WebPageFragment.class) != null));

        String expiry = LocalDate.now().plusMonths(6).toString();
        // StubData.array gives the list the stub server serves for subscriptions. Adding an active
        // record for the user id and email stored in setUp, expiring six months ahead, gives the
        // second screen a running plan.
        StubData.array("prime/subscriptions").put(new JSONObject().put("userId", "1001").put("email", "devi@example.com")
                .put("expiry", expiry).put("status", "active"));
        FragWrapperActivity member = Robolectric.buildActivity(FragWrapperActivity.class, info).setup().get();
        assertTrue(Backend.await(() -> {
            TextView end = member.findViewById(R.id.active_end_date_value);
            // The member screen must show the record's expiry string unchanged as the plan's end
            // date.
            return end != null && expiry.contentEquals(end.getText());
        }));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeSubscriptionInfoShowsThePlanAndItsCancelButton() throws Exception {
        // The record is added before the screen is built, so the first load already finds the
        // plan.
        StubData.array("prime/subscriptions").put(new JSONObject().put("userId", "1001").put("email", "devi@example.com")
                .put("expiry", LocalDate.now().plusMonths(6).toString()).put("status", "active"));
        Intent info = new Intent(RuntimeEnvironment.getApplication(), FragWrapperActivity.class).putExtra("url", "").putExtra("screen", "SUBSINFO");
        FragWrapperActivity member = Robolectric.buildActivity(FragWrapperActivity.class, info).setup().get();
        // Polls until the plan value exists, and until both it and the cancel button lie within
        // the visible window.
        assertTrue(Backend.await(() -> member.findViewById(R.id.active_plan_value) != null
                && member.findViewById(R.id.active_plan_value).getGlobalVisibleRect(new Rect())
                && member.findViewById(R.id.cancel_plan).getGlobalVisibleRect(new Rect())));
    }

    /** With no plan the ad-free page covers the plan page: toolbar first, then its title and button. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeTheAdFreePageReadsFromItsToolbarAndCoversThePlanPage() throws Exception {
        Intent info = new Intent(RuntimeEnvironment.getApplication(), FragWrapperActivity.class).putExtra("url", "").putExtra("screen", "SUBSINFO");
        FragWrapperActivity noPlan = Robolectric.buildActivity(FragWrapperActivity.class, info).setup().get();
        assertTrue(Backend.await(() -> fragment(noPlan, WebPageFragment.class) != null));
        // requireView throws if the fragment has no view yet. The await above only checked that
        // the fragment is attached.
        android.view.View page = fragment(noPlan, WebPageFragment.class).requireView();
        Rect bar = new Rect(), button = new Rect();
        assertTrue(page.findViewById(R.id.purchaseGoAdFreeToolbar).getGlobalVisibleRect(bar));
        assertTrue(page.findViewById(R.id.followFacebookButton).getGlobalVisibleRect(button));
        assertTrue(bar.bottom <= button.top);
        // This is the same covering check as for the web fragment: the page takes touches and
        // paints a background.
        assertTrue(page.isClickable() && page.getBackground() != null);
    }

    @Test
    public void videoPromoPlaysTheVideoInThePlayerFragment() throws Exception {
        // The promo's value is passed on to the player fragment as its "videoId" argument.
        Intent open = promo("FWA", new JSONObject().put("value", "dQw4w9WgXcQ").put("screen", "VIDEO"));
        FragWrapperActivity screen = Robolectric.buildActivity(FragWrapperActivity.class, open).setup().get();
        // There is no polling here, so this case expects the player fragment to be attached by the
        // end of setup.
        app.video.VideoFragment video = fragment(screen, app.video.VideoFragment.class);
        assertEquals("dQw4w9WgXcQ", video.getArguments().getString("videoId"));
        assertTrue(screen.findViewById(R.id.youtube_player_view) instanceof com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView);
    }

    /** At phone size the toolbar comes first and the player's rewind, play and forward buttons show with their art. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void textToSpeechScreenReadsTheArticleAloud() throws Exception {
        // Registers Tamil (India) as available in the speech shadow, so a request for that locale
        // reports support.
        org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(new java.util.Locale("ta", "IN"));
        Intent open = promo("FWA", new JSONObject().put("value", server.url() + "/files/t2s_article.json").put("screen", "T2S"));
        FragWrapperActivity screen = Robolectric.buildActivity(FragWrapperActivity.class, open).setup().get();
        // The device's speech engine (with Tamil installed) reports ready.
        org.robolectric.shadows.ShadowTextToSpeech tts = shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        // Polls until the article JSON from the stub server has been read and its title shown.
        assertTrue(Backend.await(() -> {
            TextView title = screen.findViewById(R.id.txtvw_articletitle);
            return title != null && "திருப்பாவை".contentEquals(title.getText());
        }));
        // The shadow records each text passed to speak. The two lines, in this order, show that
        // the article is spoken line by line.
        assertEquals(java.util.Arrays.asList("மார்கழித் திங்கள் மதி நிறைந்த நன்னாளால்", "நீராடப் போதுவீர் போதுமினோ நேரிழையீர்"),
                tts.getSpokenTextList());
        // Idling before measuring lets posted layout work run, so the rectangles read afterwards
        // are current.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Rect bar = new Rect(), title = new Rect();
        assertTrue(screen.findViewById(R.id.toolbar).getGlobalVisibleRect(bar));
        assertTrue(screen.findViewById(R.id.txtvw_articletitle).getGlobalVisibleRect(title));
        assertTrue(bar.bottom <= title.top);
        // Each of the three player buttons must be visible and carry an image.
        for (int id : new int[]{R.id.btn_rev, R.id.btn_play, R.id.btn_fwd}) {
            assertTrue(screen.findViewById(id).getGlobalVisibleRect(new Rect()));
            assertTrue(((android.widget.ImageView) screen.findViewById(id)).getDrawable() != null);
        }
    }

    @Test
    public void iotPageLoadsTheDayAndStepsToTheNext() {
        // Built with no intent, so the page starts from the current day.
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView web = screen.findViewById(R.id.wpages);
        Calendar day = Calendar.getInstance();
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // The URL is compared without its query, as scheme, authority and path joined together.
        assertEquals(server.url() + "/apps/webview/iot/index.php", page.getScheme() + "://" + page.getAuthority() + page.getPath());
        // dt is year, 1-based month and day joined by underscores with no zero padding. For
        // example, March 5 of year Y gives "Y_3_5".
        assertEquals(day.get(Calendar.YEAR) + "_" + (day.get(Calendar.MONTH) + 1) + "_" + day.get(Calendar.DAY_OF_MONTH), page.getQueryParameter("dt"));

        screen.findViewById(R.id.iot_next_day).performClick();
        // Calendar.add carries past month and year ends, so the expected next day is right at
        // those boundaries too.
        day.add(Calendar.DATE, 1);
        page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals(day.get(Calendar.YEAR) + "_" + (day.get(Calendar.MONTH) + 1) + "_" + day.get(Calendar.DAY_OF_MONTH), page.getQueryParameter("dt"));
        // The date label is the English month name and a two-digit day. For example, the 5th of
        // March gives "March 05".
        String month = new java.text.DateFormatSymbols(java.util.Locale.ENGLISH).getMonths()[day.get(Calendar.MONTH)];
        assertEquals(month + " " + String.format(java.util.Locale.ENGLISH, "%02d", day.get(Calendar.DAY_OF_MONTH)),
                ((TextView) screen.findViewById(R.id.displayDate)).getText().toString());
    }

    @Test
    public void webPageIsKeptAsFavouriteAndItsScriptOpensAPromo() throws Exception {
        String page = server.url() + "/prime/public/success.html";
        Intent open = promo("WA", new JSONObject().put("value", page).put("adBanner", "0").put("adFS", "0").put("textShare", "")
                .put("pageTitle", "Special day").put("favData", new JSONObject().put("canFav", "Y").put("refId", "5001").put("module", "")));
        CommonWebviewActivity screen = Robolectric.buildActivity(CommonWebviewActivity.class, open).setup().get();

        screen.findViewById(R.id.favourite_icon).performClick();     // the star: details fetched, page archived
        // Polled because the favourite details come back from the server asynchronously.
        assertTrue(Backend.await(() -> screen.hasFavStateChanged()));
        // The details request must carry the refId given in favData.
        assertEquals("5001", server.lastRequest("/apps/api/get_fav_details.php").param("refId"));

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();   // the page's own opening
        // Page script reaches the activity through the interface registered as "webPages".
        MyJavaScriptInterface bridge = (MyJavaScriptInterface) shadowOf((WebView) screen.findViewById(R.id.webView)).getJavascriptInterface("webPages");
        // OpenPromoAct reads header.action, whose data is itself a JSON string. The actionType
        // STORIES must lead to StoryActivity.
        bridge.OpenPromoAct(new JSONObject().put("header", new JSONObject().put("action",
                new JSONObject().put("actionType", "STORIES").put("data", "{\"value\":\"\",\"canTrack\":\"N\",\"analyticsValue\":\"\"}"))).toString());
        // Idling lets any start posted to the main thread run before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(com.dranevia.tamilcalendar.stories.StoryActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** The page may move to another page of its https site, never to a plain http link carrying the user's details. */
    @Test
    public void pageBridgeKeepsTheUsersDetailsOffPlainHttp() throws Exception {
        String page = "https://www.app-portal.example/offers/index.html";
        Intent open = promo("WA", new JSONObject().put("value", page).put("adBanner", "0").put("adFS", "0").put("textShare", "").put("pageTitle", "Offer"));
        CommonWebviewActivity screen = Robolectric.buildActivity(CommonWebviewActivity.class, open).setup().get();
        WebView web = screen.findViewById(R.id.webView);
        // This screen registers its own reload bridge type under the same name the web fragment
        // uses.
        CommonWebviewActivity.PageReloadBridge bridge = (CommonWebviewActivity.PageReloadBridge) shadowOf(web).getJavascriptInterface("reload");

        bridge.loadNewPage("http://www.app-portal.example/offers/next.html?email=[EMAIL]");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        // On the same site over https, the [EMAIL] token is replaced by the email stored in setUp,
        // and the page loads.
        bridge.loadNewPage("https://www.app-portal.example/offers/next.html?email=[EMAIL]");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("https://www.app-portal.example/offers/next.html?email=devi@example.com", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void defaultPromoBannerOpensItsSection() throws Exception {
        // These are the default preferences, a separate file from the named preferences written in
        // setUp.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("CAN_SHOW_PROMO_BANNER", "Y").commit();   // no PROMO_BANNER yet: default_promo_banner is read
        Intent open = promo("WA", new JSONObject().put("value", server.url() + "/prime/public/success.html")
                .put("adBanner", "0").put("adFS", "0").put("textShare", "").put("pageTitle", "Offer"));
        CommonWebviewActivity screen = Robolectric.buildActivity(CommonWebviewActivity.class, open).setup().get();
        // Clears the starts recorded during setup, so the next read returns only the one the
        // banner tap causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        screen.findViewById(R.id.banner_promo).performClick();
        // The default banner must open the book dashboard.
        assertEquals(com.dranevia.tamilcalendar.ebook.BookDashboard.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
