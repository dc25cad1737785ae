/*
 * Logs the customkey value from the JSON returned by the event's c().d() at error level, and does
 * nothing else with the notification.
 */
package com.dranevia.tamilcalendar.fcm;

import android.content.Context;
import android.util.Log;

import com.onesignal.d3_2;
import com.onesignal.z1_2;

import org.json.JSONObject;

public class OneSignalNotificationReceivedHandler implements d3_2.f0_2 {
    @Override
    public void remoteNotificationReceived(Context context, z1_2 notificationReceivedEvent) {
        JSONObject data = notificationReceivedEvent.c().d();
        String customKey;
        if (data != null) {
            // optString with a null default returns null when the key is absent, so the log line
            // appears only when customkey exists.
            customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.e("OneSignalExample", "customkey set with value: " + customKey);
        }
    }
}
