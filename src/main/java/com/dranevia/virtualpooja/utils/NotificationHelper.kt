/*
 * Reports whether the app may post notifications, choosing the check by API level. On 33 and up,
 * only the POST_NOTIFICATIONS grant counts. On 26 to 32, the app-level notification switch
 * decides, and below 26 the answer is always true.
 */
package com.dranevia.virtualpooja.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

object NotificationHelper {

    fun isNotificationEnabled(context: Context): Boolean {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                ContextCompat.checkSelfPermission(
                    context, Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                // API 26–32: check whether notifications are enabled for the app
                val enabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
                enabled
            }
            else -> {
                // Below API 26: treated as enabled
                true
            }
        }
    }
}
