/*
 * Reads the Play Store install referrer once per install and records it. initTracking builds the
 * shared client and opens a connection. ReferrerStateListener gets the setup result, and on OK
 * with is_otc_refferer_called unset it calls obtainReferrerDetails. That method stores all
 * referrer fields as JSON under otc_referer and logs the referrer URL's pairs as campaign_details
 * and app_open events. The client field is shared by all three, so initTracking must run before
 * the listener or obtainReferrerDetails touch it.
 */
package com.dranevia.utils

import android.content.Context
import android.os.Bundle
import androidx.preference.PreferenceManager
import com.android.installreferrer.api.InstallReferrerClient
import com.dranevia.tamilcalendar.AnalyticsTracker
import org.json.JSONObject
import com.android.installreferrer.api.InstallReferrerStateListener

abstract class ReferrerUtils {
    
    companion object {
        
        /**
         * Because this is lateinit, reading it before initTracking has run throws
         * UninitializedPropertyAccessException. A later initTracking call replaces the client that
         * pending listener callbacks will then use.
         */
        private lateinit var referrerClient: InstallReferrerClient

        fun initTracking(context: Context) {
            referrerClient = InstallReferrerClient.newBuilder(context).build()

            // The connection is asynchronous: setup results arrive later in the listener, which
            // keeps the given context.
            referrerClient.startConnection(ReferrerStateListener(context))
        }

        private fun obtainReferrerDetails(context: Context) {
            try {
                // installReferrer is requested twice, once for this check and once just below. An
                // exception from either call is caught by the outer catch.
                if(referrerClient.installReferrer != null) {
                    val response = referrerClient.installReferrer

                    // A null referrer string becomes empty, which makes the URL-splitting block
                    // below skip analytics logging.
                    val referrerUrl = response.installReferrer ?: ""
                    val installVersion = response.installVersion ?: ""
                    val referrerClickTimestampServerSeconds = response.referrerClickTimestampServerSeconds
                    val referrerClickTimestampSeconds = response.referrerClickTimestampSeconds
                    val googlePlayInstantParam = response.googlePlayInstantParam
                    val installBeginTimestampSeconds = response.installBeginTimestampSeconds
                    val installBeginTimestampServerSeconds = response.installBeginTimestampServerSeconds

                    val json = JSONObject()
                    json.put("referrerUrl", referrerUrl)
                    json.put("installVersion", installVersion)
                    json.put("referrerClickTimestampServerSeconds", referrerClickTimestampServerSeconds)
                    json.put("referrerClickTimestampSeconds", referrerClickTimestampSeconds)
                    json.put("googlePlayInstantParam", googlePlayInstantParam)
                    json.put("installBeginTimestampSeconds", installBeginTimestampSeconds)
                    json.put("installBeginTimestampServerSeconds", installBeginTimestampServerSeconds)

                    // The JSON is parsed with Gson and serialized again before it is stored. The
                    // stored string carries the same seven fields.
                    val gsonObject = com.google.gson.JsonParser.parseString(json.toString()).asJsonObject

                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString("otc_referer", gsonObject.toString()).apply()

                    try {
                        // Each &-separated pair becomes one Bundle entry. A pair with no '=' is
                        // skipped.
                        if (referrerUrl.length > 0 && !referrerUrl.isBlank()) {
                            val splits = referrerUrl.split("&")
                            val bundle = Bundle()
                            if (splits.isNotEmpty() && splits.size >= 1) {
                                for (referralData in splits) {
                                    if (!referralData.contains("=")) continue
                                    // For utm_source=google, key is utm_source and value is
                                    // google. For a=b=c, only b is kept as the value.
                                    val value = referralData.split("=")[1]
                                    val key = referralData.split("=")[0]
                                    // Keys outside getCampaignParams' list all map to source, so
                                    // when there are several such keys, the last one's value wins.
                                    val campaignKey = getCampaignParams(key)
                                    bundle.putString(campaignKey, value)
                                }

                                val analyticsTracker = AnalyticsTracker(context)
                                analyticsTracker.logEventIfOnline("campaign_details", bundle)
                                analyticsTracker.logEventIfOnline("app_open", bundle)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Turns utm_ parameter names into shorter event names. For example, utm_medium becomes
         * medium, while utm_source or any unrecognised key becomes source.
         */
        private fun getCampaignParams(key: String): String {
            return when(key)
            {   "utm_cp1" -> "cp1"
                "utm_campaign" -> "campaign"
                "utm_medium" -> "medium"
                "utm_term" -> "term"
                "utm_aclid" -> "aclid"
                "utm_content" -> "content"
                else -> {
                    "source"
                }
            }
        }
        
        /**
         * Nested inside the companion so it can reach the private referrerClient and
         * obtainReferrerDetails.
         */
        class ReferrerStateListener(private val context: Context) : InstallReferrerStateListener {

            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                when (responseCode) {
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        // Connection established.
                        try {
                            val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                            // The referrer is fetched at most once per install. SERVICE_UNAVAILABLE,
                            // FEATURE_NOT_SUPPORTED and onInstallReferrerServiceDisconnected set
                            // the same flag, so a failed attempt is not repeated.
                            if(!prefs.getBoolean("is_otc_refferer_called", false)) {
                                obtainReferrerDetails(context)
                                // Written together with the call flag. Nothing in this class reads
                                // it.
                                prefs.edit().putBoolean("is_first_refferer_user", true).apply()
                                prefs.edit().putBoolean("is_otc_refferer_called", true).apply()
                            }

                            // Closes the connection after every OK result, whether or not details
                            // were fetched this time.
                            referrerClient.endConnection()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                        // API not available on the current Play Store app.
                        referrerClient.endConnection()
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putBoolean("is_otc_refferer_called", true).apply()
                    }

                    InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                        // Connection could not be established.
                        referrerClient.endConnection()
                        PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putBoolean("is_otc_refferer_called", true).apply()

                    }
                    else -> {
                        // Unknown response code.

                    }
                }
            }

            /**
             * A dropped service connection also sets the flag, so later sessions do not try to
             * fetch the referrer again.
             */
            override fun onInstallReferrerServiceDisconnected() {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("is_otc_refferer_called", true).apply()
            }
        }
    }

}
