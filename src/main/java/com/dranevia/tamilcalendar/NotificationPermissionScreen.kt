/*
 * Shows a prompt asking the user to turn on notifications, in English or Tamil depending on the
 * ENGLISH_VIEW preference. The button opens the system notification settings page for this app.
 * When the user comes back, the screen checks the notification status again, sends group tags to
 * OneSignal if the conditions allow, and closes. Pressing back closes it without sending tags.
 */
package com.dranevia.tamilcalendar

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.preference.PreferenceManager
import com.dranevia.utils.UserInfoProvider
import com.onesignal.OneSignal

class NotificationPermissionScreen : AppCompatActivity() {
    private val permissionName: String = "android.permission.POST_NOTIFICATIONS"
    /**
     * Registered in a property initializer so registration happens before the activity is started,
     * which the Activity Result API requires.
     */
    private val settingsLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onSettingsResult(result) }
    private val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted -> onPermissionResult(isGranted) }

    /**
     * Tags are sent only when the device runs API 33 or later, notifications are enabled, a
     * OneSignal registration id is stored and OneSignal is initialized; if any condition is unmet,
     * the method returns without doing anything.
     */
    private fun syncNotificationTags() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val isEnabled =
            NotificationManagerCompat.from(this).areNotificationsEnabled()
        if (!isEnabled) return
        val sp: SharedPreferences =
            getSharedPreferences("com.dranevia.otc.gcm", Context.MODE_PRIVATE)
        // A missing key yields the empty-string default, so the non-null assertion holds.
        val regId = sp.getString("ONESIGNAL_REGID", "")!!
        if (!regId.isEmpty()) {
            val userInfoProvider = UserInfoProvider(this)
            if (OneSignal.isInitialized) {
                OneSignal.User
                    .addTags(userInfoProvider.buildGroupParams(regId[7].toString()) as Map<String, String>)
            }
        }
    }

    private fun openNotificationSettings(view: View) {
        // If no activity handles the settings intent, the exception is printed and the screen
        // stays open.
        try {
            val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, this.packageName)
            settingsLauncher.launch(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onPermissionResult(isGranted: Boolean) {
        syncNotificationTags()
        finish()
    }

    /**
     * The result contents are ignored; notification status is re-read through
     * NotificationManagerCompat instead.
     */
    private fun onSettingsResult(result: ActivityResult) {
        syncNotificationTags()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.notification_permission_screen)
        val headerTitle = findViewById<TextView>(R.id.headerTitle)
        val messageTitle = findViewById<TextView>(R.id.messageTitle)
        val btnAllow = findViewById<TextView>(R.id.btnAllow)
        val sp: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // Defaults to false, so the Tamil strings are shown unless the preference is set.
        val isEnglish: Boolean = sp.getBoolean("ENGLISH_VIEW", false)
        headerTitle.text = resources.getString(
            if (isEnglish) R.string.notification_permission_header_title else R.string.notification_permission_header_title_tamil
        )
        messageTitle.text = resources.getString(
            if (isEnglish) R.string.notification_permission_message else R.string.notification_permission_message_tamil
        )
        btnAllow.text = resources.getString(
            if (isEnglish) R.string.allow else R.string.allow_tamil
        )
        btnAllow.setOnClickListener { view ->
            openNotificationSettings(view)
        }
        // Back closes the screen without syncing tags.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finish()
            }
        })
    }
}
