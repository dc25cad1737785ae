/*
 * Builds the shown notification for each incoming push through the d3_2.f0_2 callback.
 * remoteNotificationReceived picks a sound or a silent channel from the NOTIFY_SOUND preference
 * and the ringer mode. It takes title, message and image URL from JSON reached through the event's
 * c() object, then passes a lambda to U on the p1_2 object from c().q(). That lambda hands a
 * NotificationCompat.Builder to buildNotification, which creates the channel on Android O and
 * above, downloads the optional image with downloadBitmap, and uses custom RemoteViews layouts
 * below Android S or standard fields from S on. configureChannelSound keeps its state in the
 * soundSetCount field, which lasts as long as the instance.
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

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.R;
import com.onesignal.d3_2;
import com.onesignal.p1_2;
import com.onesignal.z1_2;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class OneSignalNotificationExtender implements  d3_2.f0_2{
    /**
     * Starts at 0 and is incremented only when the custom sound is applied; while it is non-zero,
     * configureChannelSound leaves channel sounds untouched for the rest of this instance's life.
     */
    int soundSetCount;
    @Override
    public void remoteNotificationReceived(Context context, z1_2 notificationReceivedEvent) {
        try {
            boolean isEnglish, isTamilCal;

            int importance;
            String channelId;
            CharSequence channelName;
            String title = "";
            String message = "";
            String imgUrl = "";

            SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
            // Both preferences default to false, so without saved settings the Tamil texts and the
            // silent channel are used.
            isEnglish = sharedPreferences.getBoolean("ENGLISH_VIEW", false);
            isTamilCal = sharedPreferences.getBoolean("NOTIFY_SOUND", false);//One Signal push sound

            // Turns AppCompat night mode off for the whole process each time a notification
            // arrives, which affects every AppCompat activity in the app.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

            // The sound channel needs both the preference and a normal ringer: with NOTIFY_SOUND
            // true but the phone on vibrate or silent, channel two at low importance is used
            // instead.
            if (isTamilCal && audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                channelId = "com.dranevia.tamilcalendar.one";
                channelName = "News & Announcements (S)";
                importance = NotificationManager.IMPORTANCE_HIGH;

            } else {
                //Silent
                channelId = "com.dranevia.tamilcalendar.two";
                channelName = "News & Announcements";
                importance = NotificationManager.IMPORTANCE_LOW;
            }
            // Exceptions here, such as malformed itemDetails JSON, are caught locally so the
            // builder below is still set up; title and message then keep whatever was assigned
            // before the throw, possibly empty strings.
            try {
                //Check whether this notification has a promo data that is sent from Application.
                boolean hasPromoJsonObject = notificationReceivedEvent.c().d() != null && notificationReceivedEvent.c().d().has("promoData");
                // Only the presence of the promoData key matters; its value is never read, and the
                // texts come from itemDetails instead.
                if (hasPromoJsonObject)
                {
                    if (notificationReceivedEvent.c().d() != null) {
                        String promoStr = notificationReceivedEvent.c().d().optString("itemDetails");  //This is the json object with notification details which is set in Application.
                        // optString returns an empty string for a missing key, so an absent
                        // itemDetails lands here and the fallbacks below fill in title and
                        // message.
                        if (promoStr == null || promoStr.isEmpty()) {
                                message = "";
                                title = "";
                        }
                        else
                        {
                            JSONObject object = new JSONObject(promoStr);
                            // Picks the per-language block by the ENGLISH_VIEW preference; a
                            // missing block becomes an empty object so the optString calls give
                            // empty strings instead of throwing.
                            object = object.optJSONObject(isEnglish ? "en" : "tm");
                            if (object == null) {
                                object = new JSONObject();
                            }
                            title = object.optString("nTitle");
                            imgUrl = "";
                            message =  object.optString("nDesc");
                        }

                        //Get the big icon by parsing additional option in Json from One Signal console
                        JSONObject noti = new JSONObject(notificationReceivedEvent.c().i());
                        // An empty bicon leaves imgUrl empty, which buildNotification treats as no
                        // image; the title and alert keys of this same object are the second
                        // fallback before the fixed texts.
                        imgUrl = noti.optString("bicon");

                        // Example: with ENGLISH_VIEW true and itemDetails {"en":{"nTitle":""}},
                        // title is empty after parsing, so the title key here is tried and, if
                        // that is empty too, the fixed app title is used.
                        if (title.isEmpty()) {
                            title = noti.optString("title");
                            if(title.isEmpty()){
                                title = "Om Tamil Calendar";
                            }
                        }

                        if (message.isEmpty()) {
                            message = noti.optString("alert");
                            if(message.isEmpty()){
                                message = "Tap to open om tamil calendar";
                            }
                        }
                    } else {
                        title = "Om Tamil Calendar";
                        message = "\nTap to open om tamil calendar";
                    }

                } else {
                    // Without promoData the pushed texts are not read at all: a fixed title and a
                    // newline-prefixed prompt are shown, and imgUrl stays empty so no image is
                    // fetched.
                    title = "Om Tamil Calendar";
                    message = "\nTap to open om tamil calendar";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        // Reached even when the parsing block above failed, since that block catches its own
        // exceptions.
        p1_2 builder = notificationReceivedEvent.c().q();

        // Effectively final copies for the lambda: channel, importance, image URL, title and
        // message are reassigned above and cannot be captured directly, whereas isTamilCal is
        // assigned once and is captured as is.
        String finalChannelId = channelId;
        CharSequence finalChannelName = channelName;
        int finalImportance = importance;
        String finalImgUrl = imgUrl;
        String finalTitle = title;
        String finalMessage = message;
        // buildNotification runs only when the lambda is invoked, not at this line; the lambda
        // returns the same builder it was given, after configuring it.
        builder.U((NotificationCompat.Builder notifBuilder) ->

                buildNotification(context, finalChannelId, finalChannelName, finalImportance, isTamilCal, finalImgUrl, finalTitle, finalMessage, notifBuilder)
        ); //  Sets the background notification message to the mutable Builder of generated Notification object
        // Skipped when anything outside the inner try throws, for example while reading
        // preferences, because control then jumps to the outer catch.
        notificationReceivedEvent.b(builder);
        }catch (Exception ex)
        {
           ex.printStackTrace();
            
        }
    }

    /**
     * Configures and returns the builder it receives; title, message and imgUrl come from
     * remoteNotificationReceived, and an empty or blank imgUrl means no download happens.
     */
    private NotificationCompat.Builder buildNotification(Context context, String channelId, CharSequence channelName, int importance,
                                                         boolean isTamilCal, String imgUrl,
                                                         String title, String message, NotificationCompat.Builder builder)
    {
        try {
            Bitmap bmImg = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

                // From O on, the channel rather than these builder defaults decides sound and
                // importance; the white colour is replaced by colorAccent in each of the three
                // branches below.
                builder.setDefaults(Notification.DEFAULT_SOUND);
                builder.setColor(Color.WHITE);

                // Created on every notification; for an ID that already exists the platform keeps
                // the channel's original sound, so configureChannelSound only matters the first
                // time each ID is created.
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);

                builder.setChannelId(channelId);
                // The sound must be set on the channel object before it is registered, because it
                // cannot be changed afterwards.
                configureChannelSound(mChannel, channelId, context);
                notificationManager.createNotificationChannel(mChannel);

            } else {
                // Before O there are no channels, so silence comes from clearing sound and
                // vibration; only the preference is checked here, not the ringer mode.
                if (!isTamilCal) {
                    builder.setSound(null);
                    builder.setVibrate(null);
                }
            }

            // trim makes a whitespace-only URL count as no image.
            if (!imgUrl.trim().isEmpty()) {
                //Here we load the image by the URL
                bmImg = downloadBitmap(imgUrl);

                // downloadBitmap returns null on an IOException, and BitmapFactory returns null
                // for data it cannot decode; both lead to the text-only branch.
                if (bmImg != null) {

                    // Below Android S the app's own layouts are used: a collapsed view with the
                    // launcher icon and a large view with the downloaded bitmap, both showing
                    // title and message joined by a space.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        RemoteViews smallView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.notification_small);
                        smallView.setTextViewText(R.id.notification_text, title + " " + message);
                        smallView.setTextColor(R.id.notification_text, context.getApplicationContext().getResources().getColor(R.color.notification_text_small_color));
                        smallView.setInt(R.id.notify_layout, "setBackgroundResource", R.color.notify_bg);

                        smallView.setImageViewResource(R.id.notification_image, R.drawable.ic_launcher);
                        builder.setCustomContentView(smallView);

                        RemoteViews largeView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.notification_large);
                        largeView.setTextViewText(R.id.notification_text_large, title + " " + message);
                        largeView.setImageViewBitmap(R.id.notification_image, bmImg);
                        largeView.setTextColor(R.id.notification_text_large, context.getApplicationContext().getResources().getColor(R.color.notification_text_large_color));

                        largeView.setInt(R.id.notify_layout, "setBackgroundResource", R.color.notify_bg);

                        builder.setCustomBigContentView(largeView);
                    }

                    // From S on only standard fields are set, with the bitmap shown through
                    // BigPictureStyle; below S the style is cleared and the custom views set above
                    // stay on the builder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        builder.setContentTitle(title)
                                .setContentText(message)
                                .setSmallIcon(R.drawable.notify_icon)
                                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bmImg));
                    } else {
                        builder.setContentTitle(title)
                                .setContentText(message)
                                .setSmallIcon(R.drawable.notify_icon)
                                .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                                .setStyle(null);
                    }
                } else {

                    // With a failed download only the collapsed custom view is set below S; no
                    // large view is added.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                        RemoteViews smallView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.notification_small);
                        smallView.setTextViewText(R.id.notification_text, title + " " + message);
                        smallView.setTextColor(R.id.notification_text, context.getApplicationContext().getResources().getColor(R.color.notification_text_small_color));
                        smallView.setInt(R.id.notify_layout, "setBackgroundResource", R.color.notify_bg);

                        smallView.setImageViewResource(R.id.notification_image, R.drawable.ic_launcher);
                        builder.setCustomContentView(smallView);
                    }

                    builder.setContentTitle(title)
                            .setContentText(message)
                            .setSmallIcon(R.drawable.notify_icon)
                            .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                            .setStyle(null);
                }

            } else {

                // No image URL at all is handled the same way as a failed download.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    RemoteViews smallView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.notification_small);
                    smallView.setTextViewText(R.id.notification_text, title + " " + message);
                    smallView.setTextColor(R.id.notification_text, context.getApplicationContext().getResources().getColor(R.color.notification_text_small_color));
                    smallView.setInt(R.id.notify_layout, "setBackgroundResource", R.color.notify_bg);

                    smallView.setImageViewResource(R.id.notification_image, R.drawable.ic_launcher);
                    builder.setCustomContentView(smallView);
                }

                builder.setContentTitle(title)
                        .setContentText(message)
                        .setSmallIcon(R.drawable.notify_icon)
                        .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                        .setStyle(null);
            }

        }catch (Exception ex)
        {
            // Runtime failures end here; the builder is still returned, with plain title and text,
            // keeping any channel or views set before the throw.
            ex.printStackTrace();
            builder.setContentTitle(title)
                    .setContentText(message)
                    .setStyle(null);
        }
        return builder;

    }
    /**
     * Re-reads NOTIFY_SOUND instead of using the caller's flag. The custom sound goes only to
     * channel one with the preference on; any other case sets a null sound, which makes the
     * channel silent. Either action happens only while soundSetCount is 0.
     */
    private void configureChannelSound(NotificationChannel channel, String strChannel, Context context) {

        boolean isTamilCal;
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        isTamilCal = sharedPreferences.getBoolean("NOTIFY_SOUND", false);

        if (soundSetCount == 0) {
            if (isTamilCal && strChannel.equalsIgnoreCase("com.dranevia.tamilcalendar.one")) {
                // The URI uses the android.resource scheme with the package name and a fixed
                // numeric resource id.
                Uri soundUri = Uri.parse("android.resource://" + "com.dranevia.tamilcalendar" + "/" + 2131886084);
                // The caller only reaches this method on O and above, so this check always passes
                // there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    channel.setSound(soundUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                }
                soundSetCount++;
            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    channel.setSound(null, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                }

            }
        }
    }

    /**
     * Blocking fetch on the calling thread; finally disconnects in every case and
     * try-with-resources closes the stream. IOException, including a malformed URL, becomes null,
     * while other exceptions propagate to buildNotification's catch.
     */
    public Bitmap downloadBitmap(String url) {
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();
                try (InputStream in = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
