/*
 * Reacts to system time, date, boot and reboot broadcasts, the app's own alarm action and
 * exact-alarm permission changes. Each of these schedules OtcWorker and enqueues a CalendarService
 * start tagged From=MyReceiver. Time-set broadcasts are limited to one run per hour through the
 * LAST_TIME_SET_CALL preference, while every other listed action runs each time. Any exception is
 * printed and swallowed, so the receiver returns normally.
 */
package com.dranevia.tamilcalendar;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public class MyReceiver extends BroadcastReceiver {

    public void scheduleOtcWork(Context c) {
        try {
            // Uses the application context, and failures are printed here so the service start
            // that follows still happens.
            OtcWorker.schedule(c.getApplicationContext());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() != null) {
            try {
                if (intent.getAction() != null) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    if (Intent.ACTION_TIME_CHANGED.equalsIgnoreCase(intent.getAction())) {

                        // Math.abs keeps the gap positive when the clock was set back before the
                        // stored time. For example, a last run at 10:00 and a change at 10:30 give
                        // 1,800,000 ms, so that broadcast is ignored.
                        long lastRunTime = prefs.getLong("LAST_TIME_SET_CALL", 0L);

                        // Debouncing Logic
                        long timeSinceLastRun = Math.abs(System.currentTimeMillis() - lastRunTime);

                        // Trigger only if running for the first time (0) OR if > 1 Hour has passed
                        if (timeSinceLastRun > 3600000) {

                            // 1. Schedule OTC Work
                            scheduleOtcWork(context);

                            // 2. Update timestamp
                            prefs.edit().putLong("LAST_TIME_SET_CALL", System.currentTimeMillis()).apply();

                            // 3. Start Service with Reason
                            Intent serviceIntent = new Intent()
                                    .setAction("com.dranevia.tamilcalendar.ACTION_START_SERVICE")
                                    .putExtra("From", "MyReceiver");

                            // The timestamp is already saved at this point, so a failure while
                            // enqueuing still suppresses further runs for an hour.
                            CalendarService.enqueue(context, serviceIntent);
                        }
                    } else if ("android.intent.action.QUICKBOOT_POWERON".equalsIgnoreCase(intent.getAction()) ||
                            Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(intent.getAction()) ||
                            Intent.ACTION_DATE_CHANGED.equalsIgnoreCase(intent.getAction()) ||
                            "android.intent.action.REBOOT".equalsIgnoreCase(intent.getAction()) ||
                            "com.dranevia.tamilcalendar.ACTION_ALARM".equalsIgnoreCase(intent.getAction()) ||
                            AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED.equalsIgnoreCase(intent.getAction())) {

                        // 1. Schedule OTC Work
                        scheduleOtcWork(context);

                        // 2. Start Service with Specific Reason
                        Intent serviceIntent = new Intent()
                                .setAction("com.dranevia.tamilcalendar.ACTION_START_SERVICE")
                                .putExtra("From", "MyReceiver");

                        CalendarService.enqueue(context, serviceIntent);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
