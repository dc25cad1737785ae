/*
 * Turns one promo JSON from the worker's input into a posted notification, then reports success,
 * or failure if any step throws.
 */
package com.dranevia.tamilcalendar;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.json.JSONObject;

/**
 * The deferred promo push: NotificationServiceExtension holds back a promo that carries notifyType
 * and enqueues this worker, which posts it (id notificationId, 501) once the network is up. The
 * title and text are the promo's nTitle/nDesc in the reader's language ("tm"/"en" block); a tap
 * opens TamilDailyCalendar with the promo, as the FCM service's PROMO pushes do.
 */
public class TimerWorker extends Worker {
    private static final String CHANNEL_ID = "com.dranevia.tamilcalendar.two";

    public TimerWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        String promoData = getInputData().getString("promoData");
        // With no notificationId in the input, 501 is used, so such promos replace each other's
        // notification.
        int notificationId = getInputData().getInt("notificationId", 501);
        try {
            JSONObject promo = new JSONObject(promoData);
            boolean englishView = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("ENGLISH_VIEW", false);
            // The block for the ENGLISH_VIEW language is used; a promo without that block is read
            // from its top level.
            JSONObject text = promo.optJSONObject(englishView ? "en" : "tm");
            if (text == null) {
                text = promo;
            }
            String title = text.optString("nTitle");
            // optString gives an empty string for a missing key, so a promo without nTitle shows
            // the app name in the chosen language.
            if (title.isEmpty()) {
                title = context.getString(englishView ? R.string.app_name : R.string.app_name_tm);
            }
            String body = text.optString("nDesc");

            Intent intent = new Intent(context, TamilDailyCalendar.class);
            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP
            // reuses an open TamilDailyCalendar and closes what sits above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("PROMO", "PROMO");
            intent.putExtra("PROMO_DATA", promoData);
            // The notification id doubles as the request code, so each id keeps its own
            // PendingIntent, whose extras UPDATE_CURRENT replaces when that id repeats.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Re-creating an existing channel keeps the user's settings for it, so doing it on
                // every run changes nothing the user chose.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        "News & Announcements", NotificationManager.IMPORTANCE_LOW));
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            manager.notify(notificationId, builder.build());
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure();
        }
    }
}
