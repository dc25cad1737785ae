/*
 * One Robolectric test follows the morning rasipalan notification from DataSyncTask to the daily
 * grid. It stores a rasi, enables the rasipalan notification and runs the daily check at 8 in the
 * morning. It then picks the posted notification whose tap intent carries a "RASIPALAN" extra and
 * starts TamilDailyCalendar with that intent, expecting it to start MonthlyRasiPalan with section
 * type "D".
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.rasipalan.MonthlyRasiPalan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rasipalan from a notification: the morning rasipalan notification (on once a rasi is picked) opens the main screen, which opens the daily rasi grid. */
@RunWith(RobolectricTestRunner.class)
public class RasipalanNotificationTest {

    @Test
    public void morningNotificationOpensTheDailyGrid() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes both preferences synchronously, before DataSyncTask reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("RASI_VALUE", 3).putBoolean("NOTIFY_RASIPALAN", true).commit();
        DataSyncTask task = new DataSyncTask(app);
        // now is the clock DataSyncTask checks against; setting only the hour keeps today's date
        // and puts the check at 8 in the morning.
        task.now.set(java.util.Calendar.HOUR_OF_DAY, 8);
        task.initialize();
        // If several notifications carry RASIPALAN, the last one found wins; if none does, tap
        // stays null.
        Intent tap = null;
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if (shadowOf(n.contentIntent).getSavedIntent().hasExtra("RASIPALAN")) tap = shadowOf(n.contentIntent).getSavedIntent();
        TamilDailyCalendar main = Robolectric.buildActivity(TamilDailyCalendar.class, tap).setup().get();
        // getNextStartedActivity returns the first activity the main screen started during setup.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(MonthlyRasiPalan.class.getName(), opened.getComponent().getClassName());
        assertEquals("D", opened.getStringExtra("RASI_SECTION_TYPE"));
    }
}
