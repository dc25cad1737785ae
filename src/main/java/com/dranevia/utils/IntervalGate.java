package com.dranevia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

// Enforces a minimum elapsed time between trigger events using SharedPreferences timestamps.
public abstract class IntervalGate {

    /**
     * True once interval ms separate now and the stored time, which is then reset to now. An
     * absent key reads as 0, so the first call passes.
     */
    public static boolean checkIntervalElapsed(Context context, String key, Long interval) {
        boolean triggerRequired = false;
        if (context != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            long val = pref.getLong(key, 0);
            long diff = System.currentTimeMillis() - val;
            long mFinalT = Math.abs(diff);
            if (mFinalT >= interval) {
                triggerRequired = true;
                pref.edit().putLong(key, System.currentTimeMillis()).apply();
            }
        }
        return triggerRequired;
    }

}
