/*
 * Checks what reaches Firebase Analytics. The config instruments the analytics package and
 * substitutes RecordingFirebaseAnalytics, whose static events, params and collectionEnabled record
 * each call. A helper opens the settings screen and fetches the ENGLISH_VIEW checkbox so tests can
 * fire its change listener directly. Other tests call AnalyticsTracker with a product JSON and
 * ConsentManager on a LoaderActivity. Because the recorder is static, setUp clears it before every
 * test.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;

import androidx.preference.PreferenceManager;

import com.dranevia.testing.RecordingFirebaseAnalytics;
import com.dranevia.utils.ConsentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Analytics events and the tracking consent, recorded where the app hands them to Firebase Analytics. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.firebase.analytics", shadows = RecordingFirebaseAnalytics.class)
public class AnalyticsTrackerTest {

    @Before
    public void setUp() {
        // The recorder's fields are statics shared by every test in the process, so they are
        // emptied before each one.
        RecordingFirebaseAnalytics.reset();
    }

    private CheckBoxPreference englishViewSetting() {
        // The SETTINGS_TYPE extra "LS" makes the screen show the fragment that holds ENGLISH_VIEW.
        MySettingsActivity screen = Robolectric.buildActivity(MySettingsActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), MySettingsActivity.class).putExtra("SETTINGS_TYPE", "LS"))
                .setup().get();
        // Idling runs the pending fragment transaction; before that, findFragmentById would not
        // find the settings fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return (CheckBoxPreference) ((PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.settings_frame))
                .findPreference("ENGLISH_VIEW");
    }

    @Test
    public void switchingToEnglishLogsTheSettingsEvent() {
        CheckBoxPreference english = englishViewSetting();
        // Calling the listener directly skips the checkbox UI and hands it the new value as the
        // preference framework would.
        english.getOnPreferenceChangeListener().onPreferenceChange(english, true);

        assertEquals(Collections.singletonList("App_Settings"), RecordingFirebaseAnalytics.events);
        assertEquals("ENGLISH_MODE_ENABLED", RecordingFirebaseAnalytics.params.get(0).getString("otc_settings_action"));
        // Besides the event, the change marks the user's settings for upload through
        // CAN_POST_USER_SETTINGS.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("CAN_POST_USER_SETTINGS", false));
    }

    @Test
    public void offlineCustomEventsAreNotSent() {
        CheckBoxPreference english = englishViewSetting();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, and the listener then records no
        // event.
        shadowOf(cm).setActiveNetworkInfo(null);
        english.getOnPreferenceChangeListener().onPreferenceChange(english, false);
        assertTrue(RecordingFirebaseAnalytics.events.isEmpty());
    }

    @Test
    public void productEventCarriesTheItemFromTheProductJson() {
        // The JSON's price 99 and qty 2 come out in the item bundle as the double 99.0 and the
        // long 2.
        new AnalyticsTracker(RuntimeEnvironment.getApplication()).logVpCheckout(
                "{\"pId\":\"P7\",\"pName\":\"Deepam\",\"category\":\"pooja\",\"price\":99,\"qty\":2,\"currency\":\"INR\"}");
        assertEquals(Collections.singletonList("vp_checkout"), RecordingFirebaseAnalytics.events);
        android.os.Bundle item = RecordingFirebaseAnalytics.params.get(0);
        assertEquals("P7", item.getString("item_id"));
        assertEquals(99.0, item.getDouble("price"), 0.0);
        assertEquals(2L, item.getLong("quantity"));
    }

    @Test
    public void grantedConsentTurnsOnCollectionAndIsRemembered() {
        // LoaderActivity only supplies the Activity that ConsentManager needs.
        Activity activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        new ConsentManager(activity).grantConsent();
        assertEquals(Boolean.TRUE, RecordingFirebaseAnalytics.collectionEnabled);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isGdprAgreed", false));

        // A later start with consent stored turns collection on again by itself.
        RecordingFirebaseAnalytics.reset();
        new ConsentManager(activity).checkConsent();
        assertEquals(Boolean.TRUE, RecordingFirebaseAnalytics.collectionEnabled);
    }
}
