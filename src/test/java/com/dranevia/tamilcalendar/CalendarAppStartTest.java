package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dranevia.testing.Backend;
import com.google.firebase.FirebaseApp;
import com.onesignal.OneSignal;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;

/** The process starts as Android starts it, from the manifest's CalendarApp. */
@RunWith(RobolectricTestRunner.class)
public class CalendarAppStartTest {

    private static SharedPreferences prefsAfterStart() throws Exception {
        // onCreate hands its preference work to a single background thread; wait for it.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 100 && !prefs.contains("LOGIN_NAV_SOURCE"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return prefs;
    }

    @Test
    public void appStartsWithFirebaseAppCheckOneSignalAndSessionState() throws Exception {
        CalendarApp app = (CalendarApp) RuntimeEnvironment.getApplication();

        // Hilt injected the worker factory, and WorkManager is configured with it.
        assertNotNull(app.workerFactory);
        assertSame(app.workerFactory, app.getWorkManagerConfiguration().getWorkerFactory());

        // Firebase came up from the google-services values, and App Check took its provider.
        assertEquals("1:100000000000:android:0000000000000000",
                FirebaseApp.getInstance().getOptions().getApplicationId());
        // sContext is set only after the App Check calls went through.
        assertSame(app.getApplicationContext(), CalendarApp.getContext());

        // OneSignal was started once, through OtcOneSignalOps.
        assertTrue(OneSignal.isInitialized());
        assertTrue(CalendarApp.getOnesignalInitStatus());

        // The session state written off the main thread.
        SharedPreferences prefs = prefsAfterStart();
        assertEquals("AB", prefs.getString("CURRENT_AD_NETWORK", null));
        assertTrue(prefs.getLong("installed_ts", 0) > 0);
        assertEquals(0, prefs.getInt("USER_CLICK_CNT", -1));
        assertEquals(false, prefs.getBoolean("IS_FIRST_SESSION_ADS_SHOWN", true));
        // TrackingUtils reset both navigation sources for the new session.
        assertEquals("ORGANIC", prefs.getString("NAV_SOURCE", null));
        assertEquals("ORGANIC", prefs.getString("LOGIN_NAV_SOURCE", null));
    }

    /** The host grants the manifest's normal permissions before the app starts, as an install does. */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void theStartSetsRevenueCatUpWithTheHostsPermissions() throws Exception {
        Backend.grantPermissions();
        Purchases.setProxyURL(new URL(Backend.server().url()));
        java.lang.reflect.Field instance = Purchases.class.getDeclaredField("backingFieldSharedInstance");
        instance.setAccessible(true);
        instance.set(null, null); // an earlier test's set-up is forgotten
        RuntimeEnvironment.getApplication();
        assertTrue(Purchases.isConfigured());
    }
}
