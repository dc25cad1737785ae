/*
 * Reads the user's RevenueCat entitlements and turns them into the GOOGLE_DONATION and
 * RC_SUBSCRIPTION flags in the app's shared preferences. It then calls PremiumPref.savePremiumPref
 * to recompute the summary premium flags. initSubs configures Purchases, which the other methods
 * reach through Purchases.sharedInstance. subscriptionRestore is the entry point: on its first run
 * it restores purchases, and on later runs it only fetches current customer info through
 * checkSubscription. Both paths apply the same classification, with getActiveSubscription deciding
 * whether a donation also counts as a subscription.
 */
package com.dranevia.tamilcalendar.donate

import android.content.Context
import com.dranevia.utils.UserInfoProvider
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.EntitlementInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback
import com.revenuecat.purchases.restorePurchasesWith

abstract class OtcSubscription {
    companion object {
        @JvmStatic
        fun initSubs(context: Context) {
            // An exception from configuration or the user sync is printed and swallowed, so a
            // failure here never reaches the caller.
            try {
                Purchases.configure(
                    PurchasesConfiguration.Builder(context, "YOUR_REVENUECAT_API_KEY").build()
                )
                val userInfoProvider = UserInfoProvider(context)
                userInfoProvider.syncPurchasesUser()
            }
            catch (e:Exception){
                e.printStackTrace()
            }

        }

        /**
         * With no active entitlements, both flags are cleared. Otherwise each active entitlement
         * is visited in turn, and later ones can overwrite RC_SUBSCRIPTION. GOOGLE_DONATION is
         * only ever set true on this path, so a stored true from an earlier run is kept. Example:
         * a single active donate_2 with no active weekly, monthly or yearly entitlement gives
         * GOOGLE_DONATION true and RC_SUBSCRIPTION false.
         */
        private fun checkSubscription(context: Context) {
            val prefs = context.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE)
            Purchases.sharedInstance.getCustomerInfo(object : ReceiveCustomerInfoCallback {
                override fun onReceived(customerInfo: CustomerInfo) {

                    if (!customerInfo.entitlements.active.isEmpty()) {
                        for (entitlement in customerInfo.entitlements.all.keys) {

                            if ((customerInfo.entitlements[entitlement]?.isActive) == true) {
                                // donate_1 to donate_3 match ignoring case. Any other active
                                // product falls to the else branch and counts as a subscription.
                                if ((customerInfo.entitlements[entitlement]!!.productIdentifier.equals("donate_1",true)) ||
                                    (customerInfo.entitlements[entitlement]!!.productIdentifier.equals("donate_2",true)) ||
                                    customerInfo.entitlements[entitlement]!!.productIdentifier.equals("donate_3",true)) {
                                        val prefEdit = prefs.edit()
                                        prefEdit.putBoolean("GOOGLE_DONATION", true)
                                        prefEdit.apply()
                                    if (getActiveSubscription(customerInfo) != null){
                                        val prefEdit = prefs.edit()
                                        prefEdit.putBoolean("RC_SUBSCRIPTION", true)
                                        prefEdit.apply()
                                    }
                                    else{
                                        val prefEdit = prefs.edit()
                                        prefEdit.putBoolean("RC_SUBSCRIPTION", false)
                                        prefEdit.apply()
                                    }
                                } else {
                                    val prefEdit = prefs.edit()
                                    prefEdit.putBoolean("RC_SUBSCRIPTION", true)
                                    prefEdit.apply()
                                }
                                // Runs once per active entitlement, recomputing the summary flags
                                // from whatever has been written so far.
                                PremiumPref.savePremiumPref(context)
                            }
                        }
                    } else {
                        val prefEdit = prefs.edit()
                        prefEdit.putBoolean("GOOGLE_DONATION", false)
                        prefEdit.apply()
                        val prefEdit2 = prefs.edit()
                        prefEdit2.putBoolean("RC_SUBSCRIPTION", false)
                        prefEdit2.apply()
                        PremiumPref.savePremiumPref(context)
                    }
                }

                override fun onError(error: PurchasesError) {
                    // Errors leave the stored flags unchanged
                }
            })
        }
        /**
         * Returns the first active entitlement whose product id is exactly weekly, monthly or
         * yearly, or null when none matches. This match is case-sensitive, unlike the donate
         * checks. Which entitlement is first follows the iteration order of the active map.
         */
        fun getActiveSubscription(customerInfo: CustomerInfo): EntitlementInfo?{
            val subscriptionList: List<String> = listOf("weekly", "monthly", "yearly") // Product ids counted as subscriptions

            for (x in customerInfo.entitlements.active.values){
                if (subscriptionList.contains(x.productIdentifier) && x.isActive) {
                    return x
                }
            }
            return null
        }
        fun subscriptionRestore(context: Context) {
            val prefs =
                context.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE)
            // Once a first restore has answered, this is true, and every later call goes to
            // checkSubscription instead of restoring again.
            val isRestoreCalledAtLaunch = prefs.getBoolean("is_subs_restore_called_at_launch", false);
            if (!isRestoreCalledAtLaunch) {
                Purchases.sharedInstance.restorePurchasesWith { customerInfo ->

                    val prefEdit = prefs.edit()
                    // Written as soon as a restore result arrives, before any entitlement is
                    // examined.
                    prefEdit.putBoolean("is_subs_restore_called_at_launch", true)
                    prefEdit.apply()

                    // Same classification as checkSubscription, applied to the restored customer
                    // info.
                    if (!customerInfo.entitlements.active.isEmpty()) {
                        for (entitlement in customerInfo.entitlements.all.keys) {

                            if ((customerInfo.entitlements[entitlement]?.isActive) == true) {

                                if ((customerInfo.entitlements[entitlement]!!.productIdentifier.equals("donate_1",true)) ||
                                    (customerInfo.entitlements[entitlement]!!.productIdentifier.equals("donate_2",true)) ||
                                    customerInfo.entitlements[entitlement]!!.productIdentifier.equals("donate_3",true)) {
                                    val prefEdit = prefs.edit()
                                    prefEdit.putBoolean("GOOGLE_DONATION", true)
                                    prefEdit.apply()
                                    if (getActiveSubscription(customerInfo) != null){
                                        val prefEdit = prefs.edit()
                                        prefEdit.putBoolean("RC_SUBSCRIPTION", true)
                                        prefEdit.apply()
                                    }
                                    else{
                                        val prefEdit = prefs.edit()
                                        prefEdit.putBoolean("RC_SUBSCRIPTION", false)
                                        prefEdit.apply()
                                    }
                                } else {
                                    val prefEdit = prefs.edit()
                                    prefEdit.putBoolean("RC_SUBSCRIPTION", true)
                                    prefEdit.apply()
                                }

                                PremiumPref.savePremiumPref(context)
                            }
                        }
                    } else {
                        val prefEdit = prefs.edit()
                        prefEdit.putBoolean("GOOGLE_DONATION", false)
                        prefEdit.apply()
                        val prefEdit2 = prefs.edit()
                        prefEdit2.putBoolean("RC_SUBSCRIPTION", false)
                        prefEdit2.apply()
                        PremiumPref.savePremiumPref(context)
                    }
                }
            }
            else {
                checkSubscription(context)
            }

        }

    }
}
