package com.dranevia.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.LoaderActivity;
import com.dranevia.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Play in-app update and the exit-rate prompt's interval. Play's app-update service answers as
 * this host does: there is no Play Store here, so the check finds no update and no update flow starts.
 */
@RunWith(RobolectricTestRunner.class)
public class GpAppUpdateTest {

    @Test
    public void updateCheckWithoutPlayStartsNoUpdateFlow() {
        Activity activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        GpAppUpdate update = new GpAppUpdate(activity);
        update.checkForAppUpdate();
        update.startFlexibleUpdate();
        Backend.await(() -> false, 1000);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.isFinishing());
    }

    /** Without Play the update check fails; the downloaded-update bar and the resume check then do nothing. */
    @Test
    public void failedUpdateCheckShowsNoBarAndResumesNothing() {
        Activity activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        GpAppUpdate update = new GpAppUpdate(activity);
        update.checkForAppUpdate();
        Backend.await(() -> false, 1000);
        update.showSnackbarIfDownloaded();
        update.resumeInProgressUpdate();
        Backend.await(() -> false, 1000);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.isFinishing());
    }

    /** AppUpdateHelper: without Play the info task fails; the downloaded check and the resume then do nothing. */
    @Test
    public void helperFailedUpdateCheckShowsNoBarAndResumesNothing() {
        Activity activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        AppUpdateHelper update = new AppUpdateHelper(activity);
        update.startImmediateUpdateFlow();
        Backend.await(() -> false, 1000);
        update.checkDownloadedOnResume();
        update.resumeInterruptedUpdate();
        Backend.await(() -> false, 1000);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.isFinishing());
    }

    /** The exit "rate us" prompt: at once the first time; then only after OTC_EXIT_RATE_US_DAY_COUNT days and if the user chose "later". */
    @Test
    public void ratePromptWaitsTheConfiguredDaysAndHonoursLater() {
        Activity activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        ExitRatePopUp popup = new ExitRatePopUp(activity);
        assertTrue(popup.shouldShowExitRate());

        long day = 24L * 60 * 60 * 1000;
        prefs.edit().putBoolean("EXIT_RATE_POPUP_IS_SHOWN", true).putInt("OTC_EXIT_RATE_US_DAY_COUNT", 3)
                .putLong("LAST_EXIT_RATE_POPUP_CHECKED_DATE", System.currentTimeMillis() - 2 * day).commit();
        popup.saveLaterChoice("Y");
        assertFalse(popup.shouldShowExitRate());

        prefs.edit().putLong("LAST_EXIT_RATE_POPUP_CHECKED_DATE", System.currentTimeMillis() - 4 * day).commit();
        assertTrue(popup.shouldShowExitRate());
        popup.saveLaterChoice("N");
        assertFalse(popup.shouldShowExitRate());
    }

    @Test
    public void ratePromptSwitchedOffByTheServerNeverShows() {
        Activity activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("OTC_CAN_SHOW_EXIT_RATE_US", "N").commit();
        assertFalse(new ExitRatePopUp(activity).shouldShowExitRate());
    }
}
