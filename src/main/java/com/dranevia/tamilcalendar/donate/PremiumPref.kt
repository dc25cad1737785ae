/*
 * Recomputes summary premium flags from the individual purchase flags in shared preferences.
 * IS_DONATED is true when any donation flag is set. YEARLY_SUBSCRIPTION and the ECODE string
 * follow whether any subscription flag is set. OtcSubscription calls it after writing its own
 * flags, and each key is written with a separate apply.
 */
package com.dranevia.tamilcalendar.donate

import android.content.Context
import com.dranevia.tamilcalendar.R

abstract class PremiumPref {
    companion object {
        fun savePremiumPref(ctx: Context) {
            val prefs =
                ctx.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE)
            val isGoogleDonation = prefs.getBoolean("GOOGLE_DONATION", false)
            val isGoogleSubscription = prefs.getBoolean("GOOGLE_SUBSCRIPTION", false)
            val isServerDonation = prefs.getBoolean("SERVER_DONATION", false)
            val isServerSubscription = prefs.getBoolean("SERVER_SUBSCRIPTION", false)
            val isRCServerSubs = prefs.getBoolean("RC_SUBSCRIPTION", false)
            val isOTCPremiumDonation = prefs.getBoolean("OTC_PREMIUM_PLAN", false)
            // Missing keys read as false, so with nothing stored IS_DONATED becomes false.
            if (isGoogleDonation || isServerDonation || isOTCPremiumDonation) {
                val prefEdit = prefs.edit()
                prefEdit.putBoolean("IS_DONATED", true)
                prefEdit.apply()
            } else {
                val prefEdit = prefs.edit()
                prefEdit.putBoolean("IS_DONATED", false)
                prefEdit.apply()
            }
            // Example: with only RC_SUBSCRIPTION true, YEARLY_SUBSCRIPTION becomes true and ECODE
            // takes R.string.permanent, while IS_DONATED depends only on the donation flags.
            if (isGoogleSubscription || isServerSubscription || isRCServerSubs) {
                val prefEdit = prefs.edit()
                prefEdit.putBoolean("YEARLY_SUBSCRIPTION", true)
                prefEdit.apply()
                val prefEdit1 = prefs.edit()
                prefEdit1.putString("ECODE", ctx.resources.getString(R.string.permanent))
                prefEdit1.apply()
            } else {
                val prefEdit = prefs.edit()
                prefEdit.putBoolean("YEARLY_SUBSCRIPTION", false)
                prefEdit.apply()
                val prefEdit1 = prefs.edit()
                prefEdit1.putString("ECODE", ctx.resources.getString(R.string.non_premium_kolam_id))
                prefEdit1.apply()
            }
        }
    }
}
