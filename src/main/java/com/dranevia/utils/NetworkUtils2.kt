/*
 * Asks NetworkUtils.getNetworkStatus for the connection state and returns that string unchanged.
 * When the state is OFFLINE, it first shows a short toast, in Tamil or English as chosen by the
 * ENGLISH_VIEW preference.
 */
package com.dranevia.utils

import android.content.Context
import android.widget.Toast
import androidx.preference.PreferenceManager
import com.dranevia.tamilcalendar.R

abstract class NetworkUtils2 {
    
    companion object {
        
        /**
         * Kept so each new call can cancel the toast from the previous call, which stops repeated
         * calls from queueing a stack of toasts.
         */
        private var currentToast: Toast? = null

        @JvmStatic
        fun isOnline(ctx: Context): String {
            currentToast?.cancel()
            val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
            val isEng = prefs.getBoolean("ENGLISH_VIEW", false)
            val status = NetworkUtils.getNetworkStatus(ctx)

            // The comparison ignores case, so "offline" or "Offline" also shows the toast.
            if (status.equals("OFFLINE", true)) {
                val messageRes = if(!isEng) R.string.tamil_check_connection else R.string.check_connection
                val msg = ctx.resources.getString(messageRes)
                currentToast = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT)
                currentToast?.show()
            }
            return status
        }
    }

}
