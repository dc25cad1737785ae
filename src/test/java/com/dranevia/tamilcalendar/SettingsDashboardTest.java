/*
 * Robolectric checks of the settings hub: each row is clicked, and the test then reads the intent
 * the hub started and compares its target class and extras. clickAndNext pairs one click with one
 * read of Robolectric's record of started activities, so each check sees the intent from the click
 * just made. When a test checks a row's effect on preferences, it seeds them before the hub is
 * built. One test lays the hub out at a fixed phone size to check that the rows are on screen.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;

import com.dranevia.tamilcalendar.donate.managesubscription.ManageSubsActivity;
import com.dranevia.tamilcalendar.interested.InterestActivity;
import com.dranevia.themes.AppThemeSwitching;
import com.dranevia.utils.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/** The settings hub opens its screens, and leaving after a settings screen returns OK. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDashboardTest {

    /**
     * If the click started nothing this returns null, and the caller's getComponent or extra
     * lookup then fails with a NullPointerException.
     */
    private static Intent clickAndNext(SettingsDashboard hub, int id) {
        hub.findViewById(id).performClick();
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void hubOpensItsScreens() {
        // An installed build always carries a version name; the test manifest has none.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // The hub reads the version name from the package info, so it is set before setup; the
        // label must then read the header string, a colon, a space and "9.1".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "9.1";
        // setup() takes the activity through create, start and resume, so the rows are inflated
        // and clickable.
        ActivityController<SettingsDashboard> controller = Robolectric.buildActivity(SettingsDashboard.class).setup();
        SettingsDashboard hub = controller.get();
        assertEquals(hub.getString(R.string.my_settings_header_version) + ": 9.1",
                ((android.widget.TextView) hub.findViewById(R.id.app_version_tv)).getText().toString());

        Intent settings = clickAndNext(hub, R.id.settingsRow);
        assertEquals(MySettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The settings row must put "AS" in SETTINGS_TYPE.
        assertEquals("AS", settings.getStringExtra("SETTINGS_TYPE"));

        Intent language = clickAndNext(hub, R.id.languageRow);
        // Only the extra is checked for the language row, not its target class.
        assertEquals("LS", language.getStringExtra("SETTINGS_TYPE"));

        Intent themes = clickAndNext(hub, R.id.themesRow);
        assertEquals(AppThemeSwitching.class.getName(), themes.getComponent().getClassName());
        // With a default of true, the assertion passes only if the hub put an explicit false.
        assertFalse(themes.getBooleanExtra("can_show_note", true));

        Intent interests = clickAndNext(hub, R.id.interestLayout);
        assertEquals(InterestActivity.class.getName(), interests.getComponent().getClassName());

        Intent login = clickAndNext(hub, R.id.signInLayout);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Y", login.getStringExtra("CAN_CALL_SIGNOUT"));

        Intent subs = clickAndNext(hub, R.id.manageSubsRow);
        assertEquals(ManageSubsActivity.class.getName(), subs.getComponent().getClassName());

        // Going back after the settings screens were opened must leave RESULT_OK for the caller.
        hub.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
    }

    /** The hub's other rows: privacy page, feedback mail, rate us, share the app, and "guide me once" again. */
    @Test
    public void hubRowsOpenPrivacyFeedbackRatingAndResetTheGuides() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(app);
        // The values are the opposite of what the reset writes, so the later checks show a change:
        // false becomes true and 4 becomes 0. commit() writes them at once, before the hub is
        // built.
        prefs.edit().putBoolean("CAN_SHOW_SHOWCASE_DASH", false).putInt("show_dashboard_help_screen_launch_count", 4).commit();
        SettingsDashboard hub = Robolectric.buildActivity(SettingsDashboard.class).setup().get();

        Intent privacy = clickAndNext(hub, R.id.privacyRow);
        assertEquals(com.dranevia.tamilcalendar.omastro.OmAstroCommonActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("Privacy Policy", privacy.getStringExtra("title"));
        // The feedback row starts a wrapper intent whose EXTRA_INTENT holds the mail intent, so
        // the address is read from the inner intent.
        Intent mail = clickAndNext(hub, R.id.feedbackRow).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The rate row's intent carries a market URI built from the app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), clickAndNext(hub, R.id.rateUsRow).getDataString());
        Intent share = clickAndNext(hub, R.id.shareAppRow).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.dranevia.tamilcalendar", share.getStringExtra(Intent.EXTRA_TEXT));

        // The reset row starts no activity, so its effect is read back from the same preferences.
        hub.findViewById(R.id.resetHelpRow).performClick();
        assertTrue(prefs.getBoolean("CAN_SHOW_SHOWCASE_DASH", false));
        // The -1 default makes the check fail if the count was removed instead of set to 0.
        assertEquals(0, prefs.getInt("show_dashboard_help_screen_launch_count", -1));
    }

    /**
     * A screen of 360dp by 720dp at xhdpi, two pixels per dp, is 720 by 1440 pixels.
     */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void rowsShowAtPhoneSize() {
        SettingsDashboard hub = Robolectric.buildActivity(SettingsDashboard.class).setup().get();
        // Idling the main looper runs layout and other posted work before visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getGlobalVisibleRect returns true when any part of the view is on screen, so this checks
        // that the row is not clipped away entirely, not that it is whole.
        assertTrue(hub.findViewById(R.id.signInLayout).getGlobalVisibleRect(new Rect()));
        assertTrue(hub.findViewById(R.id.interestLayout).getGlobalVisibleRect(new Rect()));
        assertTrue(hub.findViewById(R.id.settingsRow).getGlobalVisibleRect(new Rect()));
    }
}
