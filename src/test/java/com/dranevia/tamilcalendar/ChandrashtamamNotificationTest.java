/*
 * Seeds the user's star and the chandrashtamam notify flag in the default preferences. It then
 * sets DataSyncTask's clock to 8:00 on the seeded date, runs initialize(), and collects the text
 * of every notification posted. The test passes only if one of those texts equals the expected
 * Tamil line exactly.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The morning chandrashtamam notice names the user's star (seeded row: 02-01-2025, star 6). */
@RunWith(RobolectricTestRunner.class)
public class ChandrashtamamNotificationTest {

    @Test
    public void noticeNamesTheChosenStar() {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the task reads both values when it runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("STAR_VALUE", 6).putBoolean("NOTIFY_CHANDRASAMAM", true).commit();
        DataSyncTask task = new DataSyncTask(app);
        // Calendar months are zero-based; JANUARY with day 2 matches the seeded 02-01-2025 row, at
        // 8:00 in the morning.
        task.now.set(2025, java.util.Calendar.JANUARY, 2, 8, 0);
        task.initialize();
        List<String> texts = new ArrayList<>();
        // Collects every posted notification, in case other notices for the same day are also
        // posted.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The text list doubles as the failure message, so a failure shows what was posted
        // instead.
        assertTrue(texts.toString(), texts.contains("உங்கள் திருவாதிரை நட்சத்திரத்திற்கு"));
    }
}
