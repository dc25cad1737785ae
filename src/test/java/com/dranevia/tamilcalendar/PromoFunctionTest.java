/*
 * Feeds PromoFunction.setPromotion a source code, a JSON promo whose value field carries the
 * route's payload, and a host activity, then checks what it started. Most starts are read from the
 * application's shadow through next, which pops them one at a time. The signed-out orders route is
 * read from the host instead, as a start for result. Sign-in state lives in the app's private
 * preference file and is flipped between calls to steer the orders and login routes. The
 * table-driven test also builds each app screen from the intent it received, which proves the
 * route's extras are enough to start that screen.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dranevia.omspiritualshop.OmShopDashboard;
import com.dranevia.tamilcalendar.ebook.BookDashboard;
import com.dranevia.tamilcalendar.omastro.OmAstroDashboard;
import com.dranevia.tamilcalendar.omastro.OmAstroOrders;
import com.dranevia.tamilcalendar.omastro.OmAstroProductList;
import com.dranevia.tamilcalendar.otc_renderviews.NativeContentActivity;
import com.dranevia.utils.PlayerState;

import org.json.JSONObject;
import org.junit.Test;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The app-wide promo router: a promo's source code opens the screen the router names. */
@RunWith(RobolectricTestRunner.class)
public class PromoFunctionTest {

    /**
     * The value goes in as a JSON string, so a nested JSON payload arrives as escaped text inside
     * it.
     */
    private static String promo(String value) throws Exception {
        return new JSONObject().put("value", value).put("canTrack", "N").put("analyticsValue", "").toString();
    }

    /**
     * Each call gives a fresh resumed activity, so a start for result made from it is not mixed
     * with another host's.
     */
    private static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Popping from the application's shadow returns starts in order, and returns null once none
     * are left.
     */
    private static Intent next(Application app) {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void omAstroProductPromoOpensTheProductScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = host();
        // Only productId and landing are checked as extras. cancelledOrderId and navSrc ride along
        // in the payload.
        String value = new JSONObject().put("productId", "ADP1").put("landing", "D").put("cancelledOrderId", "").put("navSrc", "PROMO_X").toString();

        new PromoFunction().setPromotion("OMASTRO", promo(value), host);

        Intent started = next(app);
        assertEquals(OmAstroProductList.class.getName(), started.getComponent().getClassName());
        assertEquals("ADP1", started.getStringExtra("productId"));
        assertEquals("D", started.getStringExtra("landing"));
    }

    @Test
    public void ordersWhenSignedOutGoToTheDashboardForResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // apply() updates the in-memory copy at once, so the router sees the change in the same
        // process even though the disk write comes later.
        app.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).edit().putBoolean("IS_SIGNED_IN", false).apply();
        Activity host = host();

        new PromoFunction().setPromotion("ORDERS", promo(""), host);

        // Signed out, ORDERS starts the dashboard for a result with request code 1 from the host,
        // so it is read from the host's shadow and not through next.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(OmAstroDashboard.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);

        // Once signed in, the same promo skips the dashboard and opens the orders list directly.
        app.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).edit().putBoolean("IS_SIGNED_IN", true).apply();
        new PromoFunction().setPromotion("ORDERS", promo(""), host);
        assertEquals(OmAstroOrders.class.getName(), next(app).getComponent().getClassName());
    }

    @Test
    public void nativePageShopAndBookPromosOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = host();
        // An empty list is enough for routing. Drawing the content is checked in a separate test.
        String page = "{\"title\":\"T\",\"data\":{\"list\":[]}}";

        new PromoFunction().setPromotion("NWA1", promo(page), host);
        Intent nativePage = next(app);
        assertEquals(NativeContentActivity.class.getName(), nativePage.getComponent().getClassName());
        assertEquals(page, nativePage.getBundleExtra("nwa_bundle").getString("pDetails"));

        new PromoFunction().setPromotion("OMSHOP", promo("{\"cat\":\"1\"}"), host);
        Intent shop = next(app);
        assertEquals(OmShopDashboard.class.getName(), shop.getComponent().getClassName());
        assertEquals("{\"cat\":\"1\"}", shop.getBundleExtra("omshop_bundle").getString("promoData"));

        new PromoFunction().setPromotion("EBOOK", promo(""), host);
        assertEquals(BookDashboard.class.getName(), next(app).getComponent().getClassName());
    }

    @Test
    public void templePromoWithAMissingKeyOpensNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = host();
        // queueB is a shared static, so it is cleared first. It must still be empty afterwards,
        // which shows that the refused temple promo queued nothing either.
        PlayerState.queueB.clear();

        // The temple payload has only code. Without the other keys the route starts no screen, and
        // setPromotion throws nothing, since a thrown exception would fail the test.
        new PromoFunction().setPromotion("TC", promo("{\"code\":\"T1\"}"), host);

        assertNull(next(app));
        assertEquals(0, PlayerState.queueB.size());
    }

    @Test
    public void nativePageDrawsThePromoContent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.os.Bundle bundle = new android.os.Bundle();
        // One subHead item in the list should become exactly one child of contentView, and the
        // page title should become the action bar title.
        bundle.putString("pDetails", "{\"title\":\"பக்கம்\",\"data\":{\"list\":[{\"type\":\"subHead\",\"title\":\"தலைப்பு\",\"align\":\"C\"}]}}");
        Intent open = new Intent(app, NativeContentActivity.class).putExtra("nwa_bundle", bundle);

        NativeContentActivity page = Robolectric.buildActivity(NativeContentActivity.class, open).setup().get();

        assertEquals("பக்கம்", page.getSupportActionBar().getTitle().toString());
        android.widget.LinearLayout content = page.findViewById(R.id.contentView);
        assertEquals(1, content.getChildCount());
        assertNotNull(content.getChildAt(0));
    }

    /**
     * The routes no other test follows: each opens its target (declared in the manifest, and an
     * app screen starts with the extras the route gives it), or hands the system the intent it names.
     */
    @Test
    public void everyOtherRouteOpensItsTarget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The table runs signed in, and GLOGIN at the end needs the signed-out state.
        app.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).edit().putBoolean("IS_SIGNED_IN", true).apply();
        com.dranevia.testing.FakeAndroidKeyStore.install(); // the pooja room keeps its prefs encrypted
        // Routes that load a URL get a real page on the stub backend, so the screens built from
        // their intents can load it.
        String page = com.dranevia.testing.Backend.start().url() + "/prime/public/success.html";
        JSONObject audio = new JSONObject().put("audio_info", new JSONObject().put("audio_desc", "d"));
        // Every audio key gets "1" except audio_url, which needs a loadable address because the
        // player screen is built from these fields.
        for (String k : new String[]{"audio_id", "audio_can_show_info", "audio_total_views", "audio_title", "audio_artist", "audio_duration", "audio_t_img", "audio_z_img", "audio_url", "audio_img_seq", "audio_dp_details", "audio_tracking_url", "audio_api_cantrack", "audio_a_cantrack", "audio_a_data"}) {
            audio.put(k, k.equals("audio_url") ? page : "1");
        }
        JSONObject temple = new JSONObject();
        for (String k : new String[]{"code", "templeName", "temple_tracking_url", "temple_api_cantrack", "temple_a_cantrack", "temple_a_data"}) {
            temple.put(k, "1");
        }
        JSONObject web = new JSONObject().put("adBanner", "0").put("adFS", "0").put("textShare", "t").put("pageTitle", "T");
        String list = new JSONObject().put("url", page).put("pData", "V1").put("canPost", "Y").toString();
        // Each entry maps a source code to its payload and then to one of two things: an action
        // plus the expected data string, or the activity class that must open. The data string is
        // null when the data is not checked. LinkedHashMap keeps insertion order, so routes are
        // checked in the order listed.
        Map<String, Object[]> routes = new LinkedHashMap<>();
        routes.put("WHATSAPP", new Object[]{"hi", Intent.ACTION_VIEW, "whatsapp://send?text=hi"});
        routes.put("W", new Object[]{page, Intent.ACTION_VIEW, page});
        routes.put("DW", new Object[]{page, Intent.ACTION_VIEW, page});
        routes.put("P", new Object[]{"com.x", Intent.ACTION_VIEW, "market://details?id=com.x"});
        // The space in the code is form-encoded as a plus sign in the redeem URL.
        routes.put("REDEEM_CODE", new Object[]{"AB CD", Intent.ACTION_VIEW, "https://play.google.com/redeem?code=AB+CD"});
        routes.put("C", new Object[]{"123", Intent.ACTION_DIAL, "tel:123"});
        // Share and email routes wrap their intent in a chooser, so only the chooser action is
        // checked.
        routes.put("S", new Object[]{"hi", Intent.ACTION_CHOOSER, null});
        routes.put("E", new Object[]{"a@b.c", Intent.ACTION_CHOOSER, null});
        routes.put("VL", new Object[]{list, com.dranevia.tamilcalendar.promolist.PromoListActivity.class});
        routes.put("CORDERS", new Object[]{"", com.dranevia.tamilcalendar.omastro.OmAstroCancledOrders.class});
        routes.put("NOTIFICATIONS", new Object[]{"", com.dranevia.tamilcalendar.articlelist.view.ArticleListActivity.class});
        routes.put("GALLERYV1", new Object[]{new JSONObject().put("url", page).put("params", new JSONObject()).toString(), com.dranevia.slider.carouselActivity.class});
        routes.put("STORIES", new Object[]{"", com.dranevia.tamilcalendar.stories.StoryActivity.class});
        routes.put("VIDEOS", new Object[]{"", com.dranevia.tamilcalendar.otc_vplayer.YouTubePlayerActivity.class});
        routes.put("AP", new Object[]{audio.toString(), com.dranevia.tamilcalendar.otc_player.MediaPlayerActivity.class});
        routes.put("TC", new Object[]{temple.toString(), com.dranevia.tamilcalendar.otc_temples.TempleContentActivity.class});
        routes.put("SP_NA", new Object[]{list, com.dranevia.tamilcalendar.specialnotification.SpecialNotification.class});
        routes.put("SP_WA", new Object[]{page, com.dranevia.tamilcalendar.specialnotification.SpecialWebview.class});
        routes.put("DONATION", new Object[]{"", com.dranevia.tamilcalendar.donate.DonateActivity.class});
        routes.put("INTERESTED", new Object[]{"", com.dranevia.tamilcalendar.interested.InterestActivity.class});
        routes.put("PLOGIN", new Object[]{"{}", com.dranevia.utils.PhoneLoginActivity.class});
        routes.put("POOJA", new Object[]{"{\"avatarId\":201,\"dialogTitle\":\"T\",\"dialogMsg\":\"M\"}", com.dranevia.virtualpooja.ui.homeScreen.VirtualPoojaActivity.class});
        for (Map.Entry<String, Object[]> route : routes.entrySet()) {
            Object[] r = route.getValue();
            while (next(app) != null) ; // what the screen opened before
            Activity host = host();
            // Every route gets the same envelope: the web-page fields, the payload as value,
            // canTrack "N", an empty analyticsValue, and a subject and body text.
            new PromoFunction().setPromotion(route.getKey(), new JSONObject(web.toString()).put("value", r[0]).put("canTrack", "N").put("analyticsValue", "").put("subject", "s").put("bodyText", "b").toString(), host);
            Intent started = next(app);
            // The route key serves as the assertion message, so a failure names its route.
            assertNotNull(route.getKey(), started);
            // A String in the second slot marks a system-intent route, and a Class marks an app
            // screen.
            if (r[1] instanceof String) {
                assertEquals(route.getKey(), r[1], started.getAction());
                if (r[2] != null) assertEquals(route.getKey(), r[2], started.getDataString());
            } else {
                assertEquals(route.getKey(), ((Class<?>) r[1]).getName(), started.getComponent().getClassName());
                assertNotNull(route.getKey() + " is declared", app.getPackageManager().resolveActivity(started, 0));
                // Building the screen from the intent runs create, start and resume, so missing or
                // wrong extras show up here as an exception.
                Robolectric.buildActivity(((Class<?>) r[1]).asSubclass(Activity.class), started).setup();
            }
        }
        // Signs out for the last two routes, after the loop's starts have been drained.
        app.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).edit().putBoolean("IS_SIGNED_IN", false).apply();
        while (next(app) != null) ;
        new PromoFunction().setPromotion("GLOGIN", promo("{\"navSrc\":\"PROMO_G\"}"), host());
        assertEquals(com.dranevia.utils.LoginActivity.class.getName(), next(app).getComponent().getClassName());
        assertEquals("PROMO_G", androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("LOGIN_NAV_SOURCE", ""));
        new PromoFunction().setPromotion("VP", promo("x"), host());
        assertNull(next(app));
    }

    /** An audio promo with notifications off asks for them first, and its button opens the permission screen. */
    @Test
    public void audioPromoWithNotificationsOffOpensThePermissionScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Notifications are switched off on the shadow notification manager, so the audio route
        // asks for them with a dialog first.
        shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        Activity host = host();

        new PromoFunction().setPromotion("AP", promo("{}"), host);

        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.base_settings_common_notification_dialog_tag), shadowOf(dialog).getTitle().toString());
        while (next(app) != null) ; // OneSignal's own prompt, asked at app start
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper runs any work the click posted before the started screen is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(NotificationPermissionScreen.class.getName(), next(app).getComponent().getClassName());
    }

    /** An image-share promo downloads the picture, keeps it in the app's files and shares it through the FileProvider. */
    @Test
    public void imageSharePromoSharesTheDownloadedPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String img = com.dranevia.testing.Backend.start().url() + "/files/slider_1.png";
        Activity host = host();

        new PromoFunction().setPromotion("SHARE_IMAGE", promo(new JSONObject().put("imgUrl", img).put("shareText", "Happy Pongal").toString()), host);

        // A one-slot array lets the lambda record the start it finds, because a lambda cannot
        // assign a local variable.
        Intent[] share = new Intent[1];
        // The picture is downloaded in the background, so the test polls until the share intent
        // has been started.
        com.dranevia.testing.Backend.await(() -> (share[0] = next(app)) != null);
        assertEquals(Intent.ACTION_SEND, share[0].getAction());
        assertEquals("Happy Pongal", share[0].getStringExtra(Intent.EXTRA_TEXT));
        android.net.Uri picture = share[0].getParcelableExtra(Intent.EXTRA_STREAM);
        // The content URI maps the OmSharePic folder under the app's files, and the file is named
        // otc_share_pic.jpg even though the source is a png.
        assertEquals("content://com.dranevia.tamilcalendar.provider/files/OmSharePic/otc_share_pic.jpg", picture.toString());
        // Opening a stream through the resolver shows that the provider serves the saved file.
        assertNotNull(app.getContentResolver().openInputStream(picture));
    }
}
