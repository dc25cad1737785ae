/*
 * Intercepts each incoming OneSignal push, blocks the SDK's default display and decides from the
 * additional data whether to show a restyled notification, schedule work, or drop it.
 * onNotificationReceived picks a loud or quiet channel from the NOTIFY_SOUND preference and the
 * ringer mode, then branches on promoData: with notifyType it enqueues TimerWorker once and
 * cancels; otherwise it installs a builder extender for channel, text and an optional downloaded
 * picture, then calls display(). Pushes without promoData are cancelled, and any calendarData goes
 * to CalendarDataUpdate as appended unique work. Exceptions end in cancellation.
 */
package com.dranevia.tamilcalendar.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.annotation.Keep;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TimerWorker;
import com.onesignal.OneSignal;
import com.onesignal.notifications.IActionButton;
import com.onesignal.notifications.IDisplayableMutableNotification;
import com.onesignal.notifications.INotificationReceivedEvent;
import com.onesignal.notifications.INotificationServiceExtension;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

@Keep
public class NotificationServiceExtension implements INotificationServiceExtension {

    /**
     * Unique-work name shared by isWorkScheduled and the TimerWorker enqueue, so the promo timer
     * is tracked under one name; it is also passed to the worker as input.
     */
    private static final String uniqueWorkNameForSettings = "com.dranevia.tamilcalendar.notify_timer_service_worker";
    /**
     * Unique-work name under which calendar-data updates are chained with APPEND, so later pushes
     * queue behind earlier ones.
     */
    private static final String uniqueWorkNameForCalendarDataUpdate = "com.dranevia.tamilcalendar.calendar_data_update";
    /**
     * Per-instance latch for notificationSoundControlForChannel: 0 until the custom tone has been
     * set on a channel once, after which that method does nothing for the life of this object.
     */
    int SOUND_FLAG = 0;

    /**
     * Blocks on WorkManager until the state list for the unique work name is available, and
     * reports true if any entry is RUNNING or ENQUEUED. Example: states [SUCCEEDED, ENQUEUED] give
     * true; an empty list, only finished states, or a failed or interrupted wait give false, which
     * lets the caller enqueue anew.
     */
    public static boolean isWorkScheduled(String tag, Context context) {
        Future<List<WorkInfo>> listCompletableFuture =
                WorkManager.getInstance(context).getWorkInfosForUniqueWork(tag);
        try {
            List<WorkInfo> workInfoList = listCompletableFuture.get();
            boolean running = false;
            for (WorkInfo workInfo : workInfoList) {

                WorkInfo.State state = workInfo.getState();
                // The non-short-circuit | evaluates both comparisons; the boolean result is the
                // same as with ||.
                running |= state == WorkInfo.State.RUNNING | state == WorkInfo.State.ENQUEUED;
            }
            return running;
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sets the sound on a channel object before it is registered, since Android ignores later
     * sound changes to a channel ID that already exists. With NOTIFY_SOUND on and the "one"
     * channel it applies the bundled tone and bumps SOUND_FLAG; otherwise it sets no sound.
     * Example: on a fresh instance, "two" gets a null sound on each call, while "one" gets the
     * tone on the first call and no setSound at all afterwards.
     */
    private void notificationSoundControlForChannel(NotificationChannel notificationChannel, String channelID, Context context) {

        Uri notification_sound = null;
        SharedPreferences prefs;

        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        boolean isSoundSet = prefs.getBoolean("NOTIFY_SOUND", false);

        if (SOUND_FLAG == 0) {
            if (isSoundSet && channelID.equalsIgnoreCase("com.dranevia.tamilcalendar.one")) {
                // Builds an android.resource URI from the package name and the raw resource ID.
                notification_sound = Uri.parse("android.resource://" + "com.dranevia.tamilcalendar" + "/" + R.raw.one_tone_notify);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationChannel.setSound(notification_sound, new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build());
                }
                SOUND_FLAG++;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationChannel.setSound(null, new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                            .build());
                }
            }
        }
    }

    /**
     * Removes the posted notification by its Android ID and marks the event as prevented again, so
     * the SDK shows nothing for it.
     */
    public void cancelNotification(INotificationReceivedEvent notificationReceivedEvent) {
        IDisplayableMutableNotification notification = notificationReceivedEvent.getNotification();
        OneSignal.getNotifications().removeNotification(notification.getAndroidNotificationId());
        notificationReceivedEvent.preventDefault();
    }

    /**
     * Downloads the image at strURL synchronously on the calling thread and decodes it. Returns
     * null on an IOException and also when the bytes cannot be decoded; the connection is
     * disconnected in the finally block.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        Bitmap myBitmap = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            // try-with-resources closes the stream before disconnect runs in finally.
            try (InputStream input = connection.getInputStream()) {
                myBitmap = BitmapFactory.decodeStream(input);
            }
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    public void onNotificationReceived(INotificationReceivedEvent event) {
        String promoDataString = "";
        String calendarDataString;
        boolean englishView;
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        boolean isSoundSet;
        String channelID;
        String appTitle = "Om Tamil Calendar";
        String customBodyText = "";
        CharSequence name = "News & Announcements";
        String imageUrl = "";

        // Must come first: with the default suppressed, nothing appears unless display() is called
        // later.
        event.preventDefault();
        Context context = event.getContext();
        IDisplayableMutableNotification notification = event.getNotification();


        // Action buttons are left unchanged
        if (notification.getActionButtons() != null)
            for (IActionButton button : notification.getActionButtons()) {
            }

        try {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            englishView = prefs.getBoolean("ENGLISH_VIEW", false);
            isSoundSet = appPrefs.getBoolean("NOTIFY_SOUND", false);

            // Applies process-wide to AppCompat, not only to this notification.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Example: NOTIFY_SOUND on with the phone on vibrate gives channel "two",
            // IMPORTANCE_LOW and a name without " (S)"; only the normal ringer mode selects the
            // high-importance channel "one".
            if (isSoundSet && am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                channelID = "com.dranevia.tamilcalendar.one";
                name += " (S)";
                importance = NotificationManager.IMPORTANCE_HIGH;
            } else {
                channelID = "com.dranevia.tamilcalendar.two";
                importance = NotificationManager.IMPORTANCE_LOW;
            }

            try {

                // If getAdditionalData() returns null this call throws, and the enclosing catch
                // cancels the notification.
                boolean promoDataFlag = notification.getAdditionalData().has("promoData");

                // Without promoData the default title is kept, promoDataString below comes out
                // empty, and the push takes the cancel and calendarData path.
                if (!promoDataFlag) {
                    appTitle = "Om Tamil Calendar";

                } else {

                    try {
                        if (notification.getAdditionalData() != null) {
                            // optString returns an empty string for a missing key, so an absent
                            // itemDetails leads to the empty-text branch and then the payload
                            // fallbacks.
                            String additionalItemDetails = notification.getAdditionalData().optString("itemDetails");

                            if (additionalItemDetails != null && !additionalItemDetails.isEmpty()) {
                                JSONObject jsonObjectItemDetails = new JSONObject(additionalItemDetails);
                                JSONObject itemDetails;

                                // ENGLISH_VIEW picks the "en" or "tm" block. If that block is
                                // absent, title and body stay empty and take the payload fallbacks
                                // below.
                                if (englishView)
                                    itemDetails = jsonObjectItemDetails.optJSONObject("en");
                                else
                                    itemDetails = jsonObjectItemDetails.optJSONObject("tm");


                                // An empty object makes both optString calls return "", which
                                // hands the text over to the payload fallbacks.
                                if (itemDetails == null)
                                    itemDetails = new JSONObject();
                                appTitle = itemDetails.optString("nTitle");
                                customBodyText = itemDetails.optString("nDesc");
                            } else {
                                customBodyText = "";
                                appTitle = "";
                            }


                            try {
                                // The raw payload supplies the picture URL (bicon) and, for a
                                // still-empty title or body, its title and alert fields. Example:
                                // nTitle "" with title "X" gives "X"; both empty give "Om Tamil
                                // Calendar".
                                JSONObject jsonObjectPayLoad = new JSONObject(notification.getRawPayload());
                                imageUrl = jsonObjectPayLoad.optString("bicon");

                                if (appTitle.isEmpty()) {
                                    appTitle = jsonObjectPayLoad.optString("title");
                                    if (appTitle.isEmpty())
                                        appTitle = "Om Tamil Calendar";
                                }
                                if (customBodyText.isEmpty()) {
                                    customBodyText = jsonObjectPayLoad.optString("alert");
                                    if (customBodyText.isEmpty())
                                        customBodyText = "Tap to open om tamil calendar";
                                }
                            } catch (Exception e) {
                                // A payload that fails to parse leaves imageUrl empty and keeps
                                // whatever title and body were already set, even empty ones.
                                e.printStackTrace();
                            }

                        } else
                            customBodyText = "\nTap to open om tamil calendar";
                    } catch (Exception e) {
                        // Malformed itemDetails JSON ends here: title and body become empty, the
                        // payload fallbacks are skipped, and no picture is fetched because
                        // imageUrl was never read.
                        customBodyText = "";
                        appTitle = "";
                        e.printStackTrace();
                    }
                }

                JSONObject jsonObject = notification.getAdditionalData();
                // A null additional-data object throws here; the outer catch then cancels.
                Objects.requireNonNull(jsonObject);
                // optString yields "" when promoData is absent, so only a non-empty string enters
                // the promo branch.
                promoDataString = jsonObject.optString("promoData");
                calendarDataString = notification.getAdditionalData().optString("calendarData");
                if (promoDataString != null && !promoDataString.isEmpty()) {
                    JSONObject jsonObjectPromo = new JSONObject(promoDataString);
                    // A promo with notifyType is never displayed: its data goes to TimerWorker and
                    // the push itself is cancelled.
                    if (jsonObjectPromo.has("notifyType")) {
                        // Enqueues only when no run is enqueued or running; a promo arriving while
                        // one is pending is dropped, though its push is still cancelled.
                        if (!isWorkScheduled(uniqueWorkNameForSettings, context)) {
                            // The worker waits for any network connection before running.
                            Constraints constraints = new Constraints.Builder()
                                    .setRequiredNetworkType(NetworkType.CONNECTED)
                                    .setRequiresDeviceIdle(false)
                                    .build();


                            Data.Builder builder = new Data.Builder();
                            builder.putString("uniqueWorkNameForSettings", uniqueWorkNameForSettings);
                            builder.putInt("notificationId", 501);
                            builder.putString("promoData", promoDataString);

                            OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(TimerWorker.class)
                                    .setInputData(builder.build())
                                    .setConstraints(constraints)
                                    .build();

                            WorkManager.getInstance(context)
                                    .enqueueUniqueWork(uniqueWorkNameForSettings, ExistingWorkPolicy.REPLACE, oneTimeWorkRequest);
                        }
                        cancelNotification(event);
                        return;
                    } else {
                        if (notification.getAdditionalData().has("promoData") && notification.getAdditionalData() != null) {

                            // Lambda captures must be effectively final; these five locals are
                            // reassigned above, so copies are taken. channelID, isSoundSet and
                            // context are assigned only once and are captured directly.
                            CharSequence finalName = name;
                            int finalImportance = importance;
                            String finalImageUrl = imageUrl;
                            String finalAppTitle = appTitle;
                            String finalCustomBodyText = customBodyText;
                            // The extender runs when the notification is built for display, and
                            // the builder it returns becomes the posted notification.
                            notification.setExtender(builder -> {

                                try {
                                    // On Android 8.0+ the channel decides sound and importance, so
                                    // a channel with the chosen ID, name and importance gets its
                                    // sound set and is registered on each display.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                                        builder.setDefaults(Notification.DEFAULT_SOUND);
                                        builder.setColor(Color.WHITE);
                                        NotificationChannel notificationChannel = null;

                                        // Registering an ID that already exists keeps its sound,
                                        // so the sound choice made here takes effect only the
                                        // first time each ID is created on the device.
                                        notificationChannel = new NotificationChannel(channelID, finalName, finalImportance);

                                        builder.setChannelId(channelID);
                                        notificationSoundControlForChannel(notificationChannel, channelID, context);
                                        notificationManager.createNotificationChannel(notificationChannel);
                                    } else if (!isSoundSet) {
                                        builder.setSound(null);
                                        builder.setVibrate(null);
                                    }

                                    // A blank or whitespace-only URL skips the download.
                                    if (!finalImageUrl.trim().isEmpty()) {
                                        Bitmap bitmap = getBitmapFromURL(finalImageUrl);
                                        if (bitmap != null) {
                                            // Below Android 12 custom layouts are used: the
                                            // collapsed view shows title and body joined by a
                                            // space with a bell icon, and the expanded view shows
                                            // the same text with the downloaded picture in icon_b.
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                                RemoteViews collapsedRemoteView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.custom_notification);
                                                collapsedRemoteView.setTextViewText(R.id.notification_content, finalAppTitle + " " + finalCustomBodyText);

                                                collapsedRemoteView.setTextColor(R.id.notification_content, context.getApplicationContext().getResources().getColor(R.color.colorPrimaryDark));
                                                collapsedRemoteView.setInt(R.id.notificationLayout, "setBackgroundResource", R.color.colorGenericBG);
                                                collapsedRemoteView.setImageViewResource(R.id.icon_b, R.drawable.ic_bell);

                                                builder.setCustomContentView(collapsedRemoteView);

                                                RemoteViews expandedRemoteView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.custom_big_notification);
                                                expandedRemoteView.setTextViewText(R.id.notification_big_txt, finalAppTitle + " " + finalCustomBodyText);
                                                expandedRemoteView.setImageViewBitmap(R.id.icon_b, bitmap);
                                                expandedRemoteView.setTextColor(R.id.notification_big_txt, context.getApplicationContext().getResources().getColor(R.color.colorPrimary));
                                                expandedRemoteView.setInt(R.id.notificationLayout, "setBackgroundResource", R.color.colorGenericBG);
                                                builder.setCustomBigContentView(expandedRemoteView);
                                            }
                                            // From Android 12 no custom layouts are set; the
                                            // picture is shown through BigPictureStyle instead.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                                return builder.setContentTitle(finalAppTitle)
                                                        .setContentText(finalCustomBodyText)
                                                        .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                                                        .setColor(ContextCompat.getColor(context, R.color.colorItemSelector))
                                                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
                                            } else {
                                                // Below Android 12 no style is applied; the custom
                                                // views set above carry the text and picture.
                                                return builder.setContentTitle(finalAppTitle)
                                                        .setContentText(finalCustomBodyText)
                                                        .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                                                        .setColor(ContextCompat.getColor(context, R.color.colorItemSelector))
                                                        .setStyle(null);
                                            }
                                        } else {
                                            // Download failed or the image could not be decoded:
                                            // the result is text only, with the collapsed custom
                                            // view below Android 12 and no expanded view.
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                                RemoteViews collapsedRemoteView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.custom_notification);
                                                collapsedRemoteView.setTextViewText(R.id.notification_content, finalAppTitle + " " + finalCustomBodyText);
                                                collapsedRemoteView.setTextColor(R.id.notification_content, context.getApplicationContext().getResources().getColor(R.color.colorPrimaryDark));
                                                collapsedRemoteView.setInt(R.id.notificationLayout, "setBackgroundResource", R.color.colorGenericBG);
                                                collapsedRemoteView.setImageViewResource(R.id.icon_b, R.drawable.ic_bell);

                                                builder.setCustomContentView(collapsedRemoteView);
                                            }

                                            return builder.setContentTitle(finalAppTitle)
                                                    .setContentText(finalCustomBodyText)
                                                    .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                                                    .setColor(ContextCompat.getColor(context, R.color.colorItemSelector))
                                                    .setStyle(null);
                                        }
                                    } else {
                                        // No picture URL: the same text-only result as a failed
                                        // download.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                            RemoteViews collapsedRemoteView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.custom_notification);
                                            collapsedRemoteView.setTextViewText(R.id.notification_content, finalAppTitle + " " + finalCustomBodyText);
                                            collapsedRemoteView.setTextColor(R.id.notification_content, context.getApplicationContext().getResources().getColor(R.color.colorPrimaryDark));
                                            collapsedRemoteView.setInt(R.id.notificationLayout, "setBackgroundResource", R.color.colorGenericBG);
                                            collapsedRemoteView.setImageViewResource(R.id.icon_b, R.drawable.ic_bell);

                                            builder.setCustomContentView(collapsedRemoteView);
                                        }

                                        return builder.setContentTitle(finalAppTitle)
                                                .setContentText(finalCustomBodyText)
                                                .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                                                .setColor(ContextCompat.getColor(context, R.color.colorItemSelector))
                                                .setStyle(null);
                                    }
                                } catch (Exception e) {
                                    // Any error while building still yields a notification, with
                                    // only title and body set on whatever the builder already
                                    // held.
                                    e.printStackTrace();
                                    return builder.setContentTitle(finalAppTitle)
                                            .setContentText(finalCustomBodyText)
                                            .setStyle(null);
                                }
                            });

                            // Shows the notification; the extender above is applied as it is
                            // built.
                            event.getNotification().display();
                            return;

                        } else {
                            cancelNotification(event);
                            return;
                        }

                    }

                }

                // A push without promoData is cancelled, including calendar-data pushes, which are
                // handled silently.
                cancelNotification(event);
                // Example: additional data holding only calendarData shows nothing and enqueues
                // one CalendarDataUpdate with that string as input.
                if (calendarDataString != null && !calendarDataString.isEmpty()) {
                    Data.Builder builder = new Data.Builder();
                    builder.putString("calendarData", calendarDataString);

                    OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(CalendarDataUpdate.class)
                            .setInputData(builder.build())
                            .build();

                    // APPEND chains this request after any unfinished update under the same name,
                    // so updates run in arrival order; WorkManager fails appended work when a
                    // predecessor fails or is cancelled.
                    WorkManager.getInstance(context)
                            .enqueueUniqueWork(uniqueWorkNameForCalendarDataUpdate, ExistingWorkPolicy.APPEND, oneTimeWorkRequest);
                }


            } catch (Exception e) {
                e.printStackTrace();
                // stop the original message from being shown
                cancelNotification(event);

            }

        } catch (Exception e) {
            // Errors before the channel choice, such as reading preferences or the audio service,
            // also end in cancellation.
            e.printStackTrace();
            cancelNotification(event);
        }
    }

}
