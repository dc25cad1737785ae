/*
 * Wraps the app's default SharedPreferences as typed properties, one key each, plus generic int
 * helpers keyed by a caller-chosen category title. Every getter reads straight from preferences
 * with a fixed default, and every setter writes through the androidx edit extension, which applies
 * asynchronously. Instances keep no state beyond the preferences handle, so separate instances see
 * the same values.
 */
package com.dranevia.virtualpooja.data.local.preferences

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit
import androidx.preference.PreferenceManager

class SharedPrefHelper(context: Context) {
    companion object {
        const val KEY_AVATAR_ID = "avatar_id"
        const val KEY_GOD_ID = "god_id"
        const val KEY_EVENT_ID = "event_id"

        const val POOJA_SONG_ID = "selected_song_id"
        const val SHOW_CHANTING = "show_Chanting"

        const val POOJA_REMINDER = "pooja_reminder"
        const val POOJA_GUIDE_HOME = "pooja_home_guide_showed"

        const val LASTOPENISEVENTGOD = "last_opened_is_god_event"
        const val POOJA_TIME_RANGE = "pooja_time_range"

        const val IS_VERIFIED_PHONE = "is_otc_phone_no_verified"

        const val KEY_PROFILE = "profile_api"
    }


    /**
     * The default preferences file is unencrypted and separate from the file SecureSharedPrefs
     * uses.
     */
    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    // Generic save method
    fun saveSelectedItem(categoryTitle: String, itemId: Int) {
        // The category title is used as the raw key, so a title equal to a key below, such as
        // "avatar_id", would overwrite that property.
        prefs.edit { putInt(categoryTitle, itemId) }
    }

    // Generic retrieve method
    fun getSelectedItemId(categoryTitle: String): Int {
        // -1 stands for nothing selected, so a stored id of -1 cannot be told apart from an absent
        // one.
        return prefs.getInt(categoryTitle, -1) // -1 if nothing selected
    }

    // Generic clear method
    fun clearSelectedItem(categoryTitle: String) {
        // After removal, getSelectedItemId returns -1 again.
        prefs.edit { remove(categoryTitle) }
    }
    var showChanting: Boolean
        get() = prefs.getBoolean(SHOW_CHANTING, true)
        set(value) = prefs.edit { putBoolean(SHOW_CHANTING, value) }

    /**
     * Reads 101 until a value is written, while godId falls back to 1.
     */
    var avatarId: Int
        get() = prefs.getInt(KEY_AVATAR_ID, 101)
        set(value) = prefs.edit { putInt(KEY_AVATAR_ID, value) }

    var godId: Int
        get() = prefs.getInt(KEY_GOD_ID, 1)
        set(value) = prefs.edit { putInt(KEY_GOD_ID, value) }

    var eventId: String
        get() = prefs.getString(KEY_EVENT_ID, "").toString()
        set(value) = prefs.edit { putString(KEY_EVENT_ID, value) }

    var poojaSongId: Int
        get() = prefs.getInt(POOJA_SONG_ID, 1)
        set(value) = prefs.edit { putInt(POOJA_SONG_ID, value) }

    var isInstrumentIdCleared: Boolean
        get() = prefs.getBoolean("instrument_cleared", false)
        set(value) = prefs.edit { putBoolean("instrument_cleared", value) }


    var isPoojaAlarmSet: Boolean
        get() = prefs.getBoolean(POOJA_REMINDER, false) // Default: false (no reminder set)
        set(value) = prefs.edit { putBoolean(POOJA_REMINDER, value) }

    var poojaHomeGuideShowed: Boolean
        get() = prefs.getBoolean(POOJA_GUIDE_HOME, false) // Default: false (guide not shown yet)
        set(value) = prefs.edit { putBoolean(POOJA_GUIDE_HOME, value) }

    var lastOpenIsEventGod: Boolean
        get() = prefs.getBoolean(LASTOPENISEVENTGOD, false)
        set(value) = prefs.edit { putBoolean(LASTOPENISEVENTGOD, value) }

    var poojaTimeRange: String
        get() = prefs.getString(POOJA_TIME_RANGE, "").toString()
        set(value) = prefs.edit { putString(POOJA_TIME_RANGE, value) }

    var profileApiCalled: Boolean
        get() = prefs.getBoolean(KEY_PROFILE, false) // Default: false (profile API not called yet)
        set(value) = prefs.edit { putBoolean(KEY_PROFILE, value) }

    var isVerifiedPhone : Boolean
        get() = prefs.getBoolean(IS_VERIFIED_PHONE, false)
        set(value) = prefs.edit { putBoolean(IS_VERIFIED_PHONE, value) }
}
