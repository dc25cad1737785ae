/*
 * Resets two navigation-source preferences to ORGANIC once at least an hour has passed since each
 * one's own stored timestamp, then restarts that timestamp. Both methods follow the same steps on
 * separate keys and return at once for a null context.
 */
package com.dranevia.utils

import android.content.Context
import androidx.preference.PreferenceManager
import kotlin.math.abs

abstract class TrackingUtils {
    
    companion object {

        @JvmStatic
        fun resetLoginTracking(context: Context?) {
            if (context == null)
                return

            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val timeStamp = prefs.getLong("LOGIN_TRACK_DURATION", 0)
            // With no stored timestamp, the default 0 makes elapsed the full epoch time, so the
            // first call resets. abs() lets a timestamp in the future, such as one left by a clock
            // change, also trigger the reset.
            val elapsed: Long = System.currentTimeMillis() - timeStamp

            // 3600 * 1000 ms is one hour. For example, a timestamp 59 minutes old gives 3,540,000,
            // which is under the limit, so nothing changes.
            if (abs(elapsed) >= 3600 * 1000) {
                prefs.edit().putString("LOGIN_NAV_SOURCE", "ORGANIC").apply()
                // Restarting the timestamp here means the next reset cannot happen until at least
                // an hour later.
                prefs.edit().putLong("LOGIN_TRACK_DURATION", System.currentTimeMillis())
                    .apply()
            }
        }

        @JvmStatic
        fun resetOmAstroTracking(context: Context?) {
            if (context == null)
                return

            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
            val timeStamp = prefs.getLong("OMASTRO_TRACK_DURATION", 0)
            val elapsed: Long = System.currentTimeMillis() - timeStamp

            if (abs(elapsed) >= 3600 * 1000) {
                prefs.edit().putString("NAV_SOURCE", "ORGANIC").apply()
                prefs.edit().putLong("OMASTRO_TRACK_DURATION", System.currentTimeMillis())
                    .apply()
            }
        }
    }

}
