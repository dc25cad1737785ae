/*
 * Deletes a fixed set of keys from two stores: the default shared preferences and the private file
 * com.dranevia.tamilcalendar.prefs. Each removal uses its own editor and an asynchronous apply, so
 * the method returns before the changes reach disk. Keys that are absent are simply ignored.
 */
package com.dranevia.utils

import android.content.Context
import androidx.preference.PreferenceManager

abstract class PrefCleaner {
    
    companion object {
        
        /**
         * Takes no list or flag, so every call removes the same keys, and calling it again after a
         * cleanup changes nothing.
         */
        fun removeDefaultPrefKeys(context: Context) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            
            // Remove keys from the default preferences
            preferences.edit().remove("NEVER_SHOW_TRIAL_DIALOG").apply()
            preferences.edit().remove("CAN_SHOW_DONT_MISS_IT_DIALOG").apply()
            preferences.edit().remove("IS_TRIAL_ACTIVE").apply()
            preferences.edit().remove("IS_FREE_TRIAL_OPT_IN").apply()
            preferences.edit().remove("FREE_TRIAL_STARTED_DATE").apply()
            preferences.edit().remove("LAST_TRIAL_POPUP_CHECKED_DATE").apply()
            preferences.edit().remove("URL_TRIAL").apply()
            preferences.edit().remove("SPLASH_VIEW").apply()
            preferences.edit().remove("CLASSICAL_IMAGES").apply()
            preferences.edit().remove("IN_HOUSE_ADS_DATA").apply()
            preferences.edit().remove("CAN_ENABLE_TRIAL").apply()

            // Remove other preferences
            val otherPreferences = context.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE)
            // These keys are in a separate named file. Removing the same names from the default
            // preferences above would not touch them.
            otherPreferences.edit().remove("CLIENT_CODE").apply()
            otherPreferences.edit().remove("SHOW_SPLASHBANNER").apply()
            otherPreferences.edit().remove("SPLASHBANNER_LOADED_STATUS").apply()
            otherPreferences.edit().remove("SPLASHBANNER_IN_SETTINGS").apply()
        }
    }

}
