/*
 * OneSignal lifecycle listener that calls display() on each notification reaching onWillDisplay,
 * so it is shown unchanged; OtcOneSignalOps registers it as the foreground listener.
 */
package com.dranevia.tamilcalendar.fcm;

import androidx.annotation.NonNull;

import com.onesignal.notifications.INotificationLifecycleListener;
import com.onesignal.notifications.INotificationWillDisplayEvent;

public class CustomNotificationLifecycleListener implements INotificationLifecycleListener {
    @Override
    public void onWillDisplay(@NonNull INotificationWillDisplayEvent event) {
        event.getNotification().display();
    }
}
