package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Ads from the app's start: the main screen (a BaseActivity) takes the app's own ad settings,
 * gathers consent and starts the ad SDK; ads load nothing, and a premium user's screens request none.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsFromStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The ad state lives in statics for the process; each test starts (and leaves it) as a fresh process would. */
    @Before
    @org.junit.After
    public void freshProcess() throws Exception {
        java.lang.reflect.Field instance = AdsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        CalendarApp.SetIsMopubInitSucessfullInited("N");
        CalendarApp.setModuleInterstialLoadStatus("N");
        CalendarApp.setadMobModuleInterstialAdView(null);
        CalendarApp.setExplicitFSAdsPages(null);
    }

    private TamilDailyCalendar start() {
        TamilDailyCalendar main = Robolectric.buildActivity(TamilDailyCalendar.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens a dashboard tile's screen the way the main screen starts it. */
    private Activity open(TamilDailyCalendar main, String tile) throws Exception {
        main.DashboardItemClick(null, tile);
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static boolean holdsAdView(View v) {
        if (v instanceof AdView) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (holdsAdView(((ViewGroup) v).getChildAt(i))) return true;
        return false;
    }

    @Test
    public void freeUserStartsTheAdsWhichLoadNothing() throws Exception {
        TamilDailyCalendar main = start();
        assertEquals(app.getString(R.string.settingsADAll),
                app.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).getString("APPADSETTINGS", ""));
        assertEquals("1-0-0", CalendarApp.getExplicitFSAdsPages().get(0).get("MSG"));
        // consent gathered, so the SDK was started; the first interstitial was asked for and none came
        assertEquals("Y", CalendarApp.IsMopubInitSucessfullyInited());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getLong("REQUESTED_OFS_ADS_TS", 0) > 0);
        assertNull(CalendarApp.getAdmobModuleInterstialAdView());

        // the day view asks for its banner; the messages page shows no banner slot while none has loaded
        assertTrue(holdsAdView(open(main, "DV").getWindow().getDecorView()));
        assertEquals(View.GONE, open(main, "MSG").findViewById(R.id.banner_adview_container).getVisibility());
    }

    @Test
    public void premiumUserGetsEveryAdSwitchedOff() throws Exception {
        // a signed-in subscriber, as the app keeps one after the store confirms the subscription
        app.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("IS_SIGNED_IN", true).putBoolean("RC_SUBSCRIPTION", true).commit();
        com.dranevia.tamilcalendar.donate.PremiumPref.Companion.savePremiumPref(app);
        TamilDailyCalendar main = start();
        assertEquals(app.getString(R.string.settingsAllOFF),
                app.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).getString("APPADSETTINGS", ""));
        assertEquals("0-0-0", CalendarApp.getExplicitFSAdsPages().get(0).get("DV"));

        assertFalse(holdsAdView(open(main, "DV").getWindow().getDecorView()));
        assertEquals(View.GONE, open(main, "MSG").findViewById(R.id.banner_adview_container).getVisibility());
    }

    @Test
    public void inHouseNativeAdOfTheServerShowsInTheDayViewAndOpensItsPromo() throws Exception {
        com.dranevia.testing.Backend.start(app);
        // the in-house ads as OtcAdsService keeps them, and the day view's native slot set to them (CA) as CalendarService keeps it
        Robolectric.buildService(OtcAdsService.class).create().get()
                .onHandleWork(new Intent("com.dranevia.tamilcalendar.ACTION_GET_APP_CUSTOM_ADS_SETTINGS"));
        assertTrue(com.dranevia.testing.Backend.await(() -> PreferenceManager.getDefaultSharedPreferences(app).contains("LAST_CUSTOM_ADS_VERSION")));
        app.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).edit()
                .putString("NATIVE_ADSETTINGS", "{\"DAY\":{\"value\":1,\"nw\":\"CA\"}}").commit();

        Activity day = open(start(), "DV");
        ViewGroup slot = day.findViewById(R.id.dvad_container).findViewById(R.id.ll_ad_container);
        assertEquals(1, slot.getChildCount());
        assertEquals("ஓம் ஆன்மீக கடை", ((android.widget.TextView) slot.findViewById(R.id.ad_headline)).getText().toString());
        slot.findViewById(R.id.ad_call_to_action).performClick();
        assertEquals(com.dranevia.omspiritualshop.OmShopDashboard.class.getName(), shadowOf(day).getNextStartedActivity().getComponent().getClassName());
    }
}
