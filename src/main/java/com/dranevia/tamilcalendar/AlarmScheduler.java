/*
 * Schedules one broadcast alarm to MyReceiver at a time, either at the top of the next hour or two
 * minutes ahead. On Android 12 and later it can also ask, once, for the exact-alarm permission
 * through a custom dialog. Both scheduling methods build the same explicit intent and the same
 * PendingIntent with request code 0, so each call cancels any alarm either method set earlier
 * before it sets a new one. The permission dialog needs the stored Context to be a live Activity,
 * reads the English-view preference to pick its strings, and records in default SharedPreferences
 * that it has been shown. Errors from the system calls are caught and printed, not rethrown.
 */
package com.dranevia.tamilcalendar;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.util.Calendar;

public class AlarmScheduler {
    /**
     * Used for system services, preferences, the PendingIntent and the dialog; the permission
     * dialog appears only when this is an Activity.
     */
    private final Context context;

    AlarmScheduler(Context context) {
        this.context = context;
    }

    /**
     * The "From" extra does not take part in PendingIntent matching, so every intent built here
     * maps to the same PendingIntent for request code 0.
     */
    private Intent createAlarmIntent(Context context) {
        return new Intent(context, MyReceiver.class)
                .setPackage(context.getPackageName())
                .setAction("com.dranevia.tamilcalendar.ACTION_ALARM")
                .putExtra("From", "AlarmOperations");
    }

    /**
     * Click handler for the allow button: it opens the system screen where exact alarms are
     * granted; if launching that screen throws, the trace is printed and the dialog still closes.
     */
    private void openExactAlarmSettings(Dialog dialog, View v) {
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
    }

    /**
     * Click handler for the cancel button; it only closes the dialog, and the shown flag stays
     * set, so the dialog is not offered again.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    // Fully responsive dialog using copyFrom()
    public void showDialogFullWidth(Dialog dialog) {
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Starts from the window's current attributes so that only width and height change.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The widened attributes are set after show(), on the window the dialog is now displaying.
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    // Exact Alarm Permission Dialog
    public void showExactAlarmPermissionDialog() {
        // A dialog needs an Activity; with an application or service context nothing is shown.
        if (!(context instanceof Activity))
            return;

        Activity activity = (Activity) context;
        if (activity == null || activity.isFinishing())
            return;

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean enableEnglishView = sharedPreferences.getBoolean("ENGLISH_VIEW", false);
        // Stays false until the dialog has been displayed once; after that this method returns
        // without showing it again, even if the permission is still missing.
        boolean alarmPermissionDialogAlreadyShown = sharedPreferences.getBoolean("CAN_SHOW_ALARM_PERSION_DIALOG", false);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Below Android 12 exact alarms need no runtime grant, so the dialog is limited to S and
        // later, where canScheduleExactAlarms() reports false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && !alarmManager.canScheduleExactAlarms()
                && !alarmPermissionDialogAlreadyShown) {

            Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.alarm_permission_layout);

            TextView headingTextView = dialog.findViewById(R.id.headingTextView);
            headingTextView.setText(enableEnglishView ? R.string.exact_alarm_title : R.string.exact_alarm_title_tamil);

            TextView descriptionTextView = dialog.findViewById(R.id.descriptionTextView);
            descriptionTextView.setText(enableEnglishView ? R.string.exact_alarm_detail : R.string.exact_alarm_detail_tamil);

            AppCompatButton allowPermissionButton = dialog.findViewById(R.id.allow_permission);
            allowPermissionButton.setText(enableEnglishView ? R.string.allow_permission : R.string.allow_permission_tamil);

            AppCompatButton cancelButton = dialog.findViewById(R.id.cancel);
            cancelButton.setText(enableEnglishView ? R.string.cancel : R.string.cancel_tamil);
            cancelButton.setTextColor(ContextCompat.getColor(context, R.color.cancel_button_text_color));

            allowPermissionButton.setOnClickListener(view -> openExactAlarmSettings(dialog, view));

            cancelButton.setOnClickListener(view -> dismissDialog(dialog, view));

            showDialogFullWidth(dialog);

            // Written only after the dialog is shown, which makes it a once-only prompt for as
            // long as the preferences are kept.
            sharedPreferences.edit().putBoolean("CAN_SHOW_ALARM_PERSION_DIALOG", true).apply();
        }
    }

    // Schedule an exact alarm at the start of the next hour
    public void scheduleNextHourAlarm() {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Context alarmContext = context;

            Intent intent = createAlarmIntent(alarmContext);

            // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
            // passed there; earlier versions get no flags.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(alarmContext, 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

            // Clearing the matching PendingIntent first keeps at most one alarm of this kind
            // pending; a later call, including scheduleTestAlarm, replaces the earlier one.
            alarmManager.cancel(alarmIntent); // cancel existing alarm

            // On Android 12 and later without the exact-alarm grant, neither branch runs, so after
            // the cancel above no alarm remains pending.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, getNextHourMillis(), alarmIntent);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, getNextHourMillis(), alarmIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as scheduleNextHourAlarm, but the alarm fires two minutes from now: 2 * 60 * 1000
     * = 120000 ms is added to the current time, so 10:15:30 gives 10:17:30.
     */
    public void scheduleTestAlarm() {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Calendar targetTime = Calendar.getInstance();
            Context alarmContext = context;

            Intent intent = createAlarmIntent(alarmContext);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(alarmContext, 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

            alarmManager.cancel(alarmIntent); // cancel existing alarm

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        targetTime.getTimeInMillis() + 2 * 60 * 1000, alarmIntent);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        targetTime.getTimeInMillis() + 2 * 60 * 1000, alarmIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the current time forward one hour and zeroes the minutes, seconds and milliseconds,
     * giving the top of the next hour. For example, 14:37:12.500 becomes 15:00:00.000, and 23:30
     * becomes 00:00 of the next day because Calendar.add carries into the date. Even at exactly
     * 14:00:00.000 the result is 15:00, never the current instant.
     */
    public long getNextHourMillis() {
        Calendar result = Calendar.getInstance();
        result.add(Calendar.HOUR, 1);
        result.set(Calendar.MINUTE, 0);
        result.set(Calendar.SECOND, 0);
        result.set(Calendar.MILLISECOND, 0);
        return result.getTimeInMillis();
    }

}
