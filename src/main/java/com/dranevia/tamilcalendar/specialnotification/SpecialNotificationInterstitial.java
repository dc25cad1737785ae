/*
 * Holds the notification screen so it can call interstitial-ad methods inherited from
 * BaseActivity, one instance per call.
 */
package com.dranevia.tamilcalendar.specialnotification;

import com.dranevia.tamilcalendar.BaseActivity;

class SpecialNotificationInterstitial extends BaseActivity {

    private final SpecialNotification specialNotification;

    SpecialNotificationInterstitial(SpecialNotification notification) {
        this.specialNotification = notification;
    }
}
