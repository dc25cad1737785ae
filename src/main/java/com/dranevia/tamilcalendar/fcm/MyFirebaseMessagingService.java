/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. onMessageReceived
 * checks the live-updates preference, then either parses the data payload, choosing title and body
 * by the English-view preference, or falls back to the notification payload. showNotification then
 * picks the large icon, tap target and style, adds type-specific extras, wraps the intent in a
 * PendingIntent and posts it. Images are fetched synchronously through downloadBitmap. onNewToken
 * records a refreshed token in a separate preference file.
 */
package com.dranevia.tamilcalendar.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.dranevia.utils.JsonDataMerger;
import helpers.PictureSettings;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TamilDailyCalendar;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Channel used on Android O and later. It is created for every notification, and creating a
     * channel with an existing id leaves that channel unchanged.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "com.dranevia.tamilcalendar.two";


    private int getNotificationIcon() {

        return  R.drawable.notify_icon;

    }

    private void applyNotificationSound(Context context,Notification notification)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Sound stays off unless the preference was set. When set, it is a resource URI inside
        // this package, assigned directly to the built notification.
        boolean shouldPlaySound = prefs.getBoolean("NOTIFY_SOUND", false);
        if(shouldPlaySound)
        {
            notification.sound = Uri.parse("android.resource://"+context.getPackageName()+"/2131886084");
        }
    }

    /**
     * All string arguments must be non-null; callers pass empty strings to mean absent. An empty
     * promoUrl opens the main app screen, an empty imageUrl gives expandable text, and an empty
     * iconUrl uses the launcher icon.
     */
    private void showNotification (Context context,String title, String body, String promoUrl, String imageUrl, String iconUrl, String action, String type) {
        Bitmap icon = null;
        if(iconUrl.isEmpty())
          icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        else
        {
            // Can be null if the download or decoding fails, which leaves the notification without
            // a large icon.
            icon = downloadBitmap(iconUrl);
        }
        Intent intent;

        if(promoUrl.equals(""))
        intent = new Intent(context, TamilDailyCalendar.class);
        else
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promoUrl));

        NotificationCompat.Builder builder;

        if (imageUrl.equals("")) {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
             builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(getNotificationIcon())
                    .setLargeIcon(icon)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setColor(resolveColor(R.color.colorAccent))
                     .setStyle(style.bigText(body))
                    .setAutoCancel(true);


        } else {
            // With an image URL, option 1 from PictureSettings shows the picture expanded. Any
            // other value builds a plain notification and never downloads the image.
            int picture_option = PictureSettings.getPictureOption(context);
            if (picture_option == 1) {
                NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
                s.setBigContentTitle(title);
                s.setSummaryText(body);
                // Downloaded on the calling thread before the notification is built.
                Bitmap bm = downloadBitmap(imageUrl);
                s.bigPicture(bm);


                builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(icon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setColor(resolveColor(R.color.colorAccent))
                        .setStyle(s)
                        .setAutoCancel(true);

            } else {

                builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(icon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setColor(resolveColor(R.color.colorAccent))
                        .setAutoCancel(true);
            }
        }
        // Priority applies on devices before Android O. On O and later, the channel's importance
        // governs instead.
        builder.setPriority(Notification.PRIORITY_HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager channelManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            channelManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, "News & Announcements", NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }

        try {
            // For RASIPALAN, action must be JSON with a data object holding canTrack,
            // analyticsValue and value. Example:
            // {"data":{"canTrack":"a","analyticsValue":"b","value":"c"}} adds four extras. A
            // missing key throws and is caught, keeping only the extras already put.
            if(type.equalsIgnoreCase("RASIPALAN"))
            {
                JSONObject customObj =  new JSONObject(action);
                intent.putExtra("RASI_CAN_TRACK",customObj.getJSONObject("data").getString("canTrack").trim());
                intent.putExtra("RASI_TRACK_NAME",customObj.getJSONObject("data").getString("analyticsValue").trim());
                intent.putExtra("RASIPALAN",type);
                intent.putExtra("RASIPALAN_TYPE",customObj.getJSONObject("data").getString("value").trim());
            }
            else if(type.equalsIgnoreCase("PROMO"))
            {
                // PROMO passes the raw action text as an extra. Any other type adds no extras.
                intent.putExtra("PROMO",type);
                intent.putExtra("PROMO_DATA",action);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the target activity is already on top, it receives the intent through onNewIntent
        // instead of a new instance being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        Date now = new Date();
        String time = String.valueOf(now.getTime());
        // The last five digits of the millisecond clock give an id from 0 to 99999, repeating
        // every 100000 ms. Example: a time ending in 04217 gives "04217", which parses as 4217.
        time = time.substring(time.length() - 5);
        int notify_id = Integer.valueOf(time).intValue();

        int flag = 0;
        // From Android 12 a mutability flag is mandatory. Each notification's id is its request
        // code, so each tap opens its own intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notify_id, intent, flag);

        builder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification fcmNotification = builder.build();
        // Auto-cancel is set on the built notification as well as on the builder, so a tap removes
        // it.
        fcmNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        applyNotificationSound(context,fcmNotification);
        // Uses the same id as the PendingIntent request code. A later notification with an equal
        // id replaces this one.
        notificationManager.notify(notify_id, fcmNotification);
    }

    /**
     * Blocking fetch that returns null on an I/O error or when the stream cannot be decoded. The
     * connection is disconnected in the finally block once it has been opened.
     */
    public Bitmap downloadBitmap(String url) {
        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            try {
                httpConn.setDoInput(true);
                httpConn.connect();
                try (InputStream is = httpConn.getInputStream()) {
                    return BitmapFactory.decodeStream(is);
                }
            } finally {
                httpConn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    public int resolveColor(int id)
    {
        return ContextCompat.getColor(this,id);
    }


    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
       
        // Live updates default to on. When they are off, every message is ignored.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean notify_live_updates = prefs.getBoolean("NOTIFY_LIVE_UPDATES",true);
        if (notify_live_updates) {
            boolean englishView = prefs.getBoolean("ENGLISH_VIEW",false);
            if (message.getData() != null && !message.getData().isEmpty()) {
                try {
                    JSONObject data = new JSONObject(message.getData());
                    // Data messages that contain a custom key are dropped here without a
                    // notification.
                    if(!data.has("custom")) {
                        // getString throws when a key is absent, so the payload must carry
                        // promoUrl, imageUrl, iconUrl, isAppServer, action and type, or the catch
                        // below discards the message.
                        String promoUrl = data.getString("promoUrl");
                        String imageUrl = data.getString("imageUrl");
                        String iconUrl = data.getString("iconUrl");
                        String isAppServer= data.getString("isAppServer");

                        String custom = data.getString("action").trim();
                        // appendAction is JSON with tm and en objects. The object for the current
                        // language is merged into the action text by JsonDataMerger.
                        if (data.has("appendAction")) {
                            JSONObject appendObj = new JSONObject(data.getString("appendAction"));
                            if (!englishView) {
                                JSONObject appendContentObj = appendObj.getJSONObject("tm");

                                custom = JsonDataMerger.mergeIntoData(custom, appendContentObj);
                            } else {
                                JSONObject appendContentObj = appendObj.getJSONObject("en");

                                custom = JsonDataMerger.mergeIntoData(custom, appendContentObj);
                            }

                        }
                        String type = data.getString("type").trim();
                        String body = null, title= null;
                        // With isAppServer Y, title and body are JSON keyed by language:
                        // {"en":"A","tm":"B"} yields A in English view and B otherwise. Any other
                        // value takes both from the notification part of the message.
                        if(isAppServer.equalsIgnoreCase("Y")) {
                            JSONObject bodyObj = new JSONObject(data.getString("body"));
                            JSONObject titleObj = new JSONObject(data.getString("title"));
                            if (englishView) {
                                body = bodyObj.getString("en");
                                title = titleObj.getString("en");
                            } else {
                                body = bodyObj.getString("tm");
                                title = titleObj.getString("tm");
                            }
                        }else
                        {
                            body = message.getNotification().getBody();
                            title = message.getNotification().getTitle();
                        }
                        // A missing title falls back to the app name in the chosen language. A
                        // missing body means no notification is shown.
                        if (title == null)
                            title = englishView ? getResources().getString(R.string.app_name):getResources().getString(R.string.app_name_tm) ;
                        if (body != null) {
                            showNotification(this,title, body, promoUrl, imageUrl, iconUrl, custom,type);
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without data, only the notification payload is used, and empty strings make
                // showNotification take its defaults. The fallback title here is always the
                // default app_name string.
                String body = message.getNotification().getBody();
                if (body != null) {
                    String title = message.getNotification().getTitle();
                    if(title == null)
                        title = getResources().getString(R.string.app_name);
                    showNotification(this,title, body, "", "", "", "", "");
                }
            }

        }

    }

    @Override
    public void onNewToken(@NonNull String token) {
        // Marks the token as not yet sent so it is pushed again, and stores it with the current
        // versionCode.
        SharedPreferences sp = getSharedPreferences("com.dranevia.otc.gcm",
                Context.MODE_PRIVATE);
        // Each value is written with its own apply, so the token and flag are stored even if
        // reading the version below fails.
        sp.edit().putBoolean("sentTokenToServer", false).apply();
        sp.edit().putString("TOKEN_NEW",token).apply();
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            sp.edit().putInt("appVersion",packageInfo.versionCode).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
