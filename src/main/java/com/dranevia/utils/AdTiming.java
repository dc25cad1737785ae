/*
 * Decides from timestamps kept in the default SharedPreferences whether an ad may be requested or
 * shown. Each check compares System.currentTimeMillis() with a stored millisecond value and only
 * reads preferences. With a null context, canRequestOfsAds and canShowAdByInterval allow the ad,
 * while shouldShowFirstSessionAd refuses it.
 */
package com.dranevia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public abstract class AdTiming {
    public static boolean canRequestOfsAds(Context context) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // 0 means no request was recorded, which allows one at once. Math.abs makes a clock
            // set backwards count as elapsed time too. For example, stored 1,000,000 and now
            // 1,010,000 gives 10,000, which is below 15,000, so the result is false.
            long requestedTs = prefs.getLong("REQUESTED_OFS_ADS_TS", 0);
            if (requestedTs == 0) {
                return true;
            } else {
                long currentTs = System.currentTimeMillis();
                return Math.abs(currentTs - requestedTs) >= 15000L;
            }
        }
        return true;
    }

    @SuppressWarnings("UnusedParameters")
    public static boolean shouldShowFirstSessionAd(Context context, boolean isToday) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            long openedTime = prefs.getLong("APP_OPENED_TIME", 0);
            long serverDuration = prefs.getLong("SERVER_FIRST_SESSION_ADS_DISPLAY_DURATION", 10000);

            boolean isCurrentSessionAdShown = prefs.getBoolean("IS_FIRST_SESSION_ADS_SHOWN", false);
            if (!isCurrentSessionAdShown) {
                long currentTs = System.currentTimeMillis();
                // The comparison is strict. With the 10000 default and an open time exactly 10,000
                // ms ago, this is still false. A missing open time (0) makes the gap the whole
                // epoch time, so the result is true.
                return Math.abs(currentTs - openedTime) > serverDuration;
            }
        }
        return false;
    }

    @SuppressWarnings("UnusedParameters")
    public static boolean canShowAdByInterval(Context context, boolean isToday) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            long lastAdShownTs = prefs.getLong("ADS_DISPLAY_DURATION", 0);//Time when the ads previously displayed
            long serverDuration = prefs.getLong("SERVER_ADS_DISPLAY_DURATION", 0);//Duration between ads
            long currentTs = System.currentTimeMillis();
            // Both values default to 0, so with nothing stored any nonzero gap passes.
            return (Math.abs(currentTs - lastAdShownTs) > serverDuration);
        }
        return true;
    }
}
