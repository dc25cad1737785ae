/*
 * Compares now with the last trigger time stored under key. When at least interval milliseconds
 * have passed, it stores the current time and returns true, so callers get true at most once per
 * interval for each key.
 */
package com.dranevia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

// Enforces a minimum elapsed time between trigger events using SharedPreferences timestamps.
public abstract class IntervalGate {

    public static boolean checkIntervalElapsed(Context context, String key, Long interval) {
        boolean triggerRequired = false;
        if (context != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            long lastTime = pref.getLong(key, 0);
            long diff = System.currentTimeMillis() - lastTime;
            // A missing key reads as 0, so the first call returns true. Math.abs also treats a
            // stored time in the future as elapsed. A null interval throws when it is unboxed.
            long elapsed = Math.abs(diff);
            if (elapsed >= interval) {
                triggerRequired = true;
                pref.edit().putLong(key, System.currentTimeMillis()).apply();
            }
        }
        return triggerRequired;
    }

}
