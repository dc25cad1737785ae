package com.dranevia.utils

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/**
 * Google Mobile Ads Consent Manager.
 *
 * This class implements a singleton design pattern, ensuring that only one instance
 * of this class is created and accessible throughout the application. It manages
 * the consent flow from the Google User Messaging Platform (UMP).
 */
class GoogleMobileAdsConsentManager private constructor(context: Context) {
    /**
     * Taken from the context of the first getInstance call and reused for the life of the process.
     */
    private val consentInformation: ConsentInformation = UserMessagingPlatform.getConsentInformation(context)

    /**
     * Interface definition for a callback to be invoked when consent gathering is complete.
     */
    fun interface OnConsentGatheringCompleteListener {
        fun onResult(error: FormError?)
    }

    /**
     * Helper method to call the UMP SDK methods to request consent information and load/show
     * a consent form if necessary.
     */
    fun gatherConsent(
        activity: Activity,
        onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener,
    ) {
        // Default parameters, with no debug geography or under-age tag set.
        val params: ConsentRequestParameters = ConsentRequestParameters.Builder().build()
        // Success only means the consent status was refreshed. Whether a form appears is decided
        // in showConsentForm.
        consentInformation.requestConsentInfoUpdate(
            activity,
            params,
            { showConsentForm(activity, onConsentGatheringCompleteListener) },
            { requestConsentError ->
                onConsentUpdateFailed(
                    onConsentGatheringCompleteListener,
                    requestConsentError
                )
            })
    }

    private fun showConsentForm(
        activity: Activity,
        onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener
    ) {
        // The callback also runs when no form is required, with a null error.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
            activity
        ) { formError: FormError? ->
            onConsentFormDismissed(
                onConsentGatheringCompleteListener,
                formError
            )
        }
    }

    private fun onConsentFormDismissed(
        onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener,
        formError: FormError?
    ) {
        // The consent form has been dismissed.
        onConsentGatheringCompleteListener.onResult(formError)
    }

    /**
     * Request failures and form errors reach the listener the same way. Callers should check
     * canRequestAds rather than rely on the error alone.
     */
    private fun onConsentUpdateFailed(
        onConsentGatheringCompleteListener: OnConsentGatheringCompleteListener,
        requestConsentError: FormError?
    ) {
        // Consent gathering failed.
        onConsentGatheringCompleteListener.onResult(requestConsentError)
    }

    /** Helper method to call the UMP SDK method to check if ads can be requested.  */
    fun canRequestAds(): Boolean {
        // Can already be true from consent stored earlier, before gatherConsent finishes.
        return consentInformation.canRequestAds()
    }

    companion object {
        @Volatile
        private var instance: GoogleMobileAdsConsentManager? = null

        /**
         * Public method to provide access to the singleton instance. If an instance
         * doesn't exist, it's created using the double-checked locking pattern to ensure
         * thread safety.
         */
        fun getInstance(context: Context): GoogleMobileAdsConsentManager =
            instance ?: synchronized(this) {
                // Any context passed after the first call is ignored.
                instance ?: GoogleMobileAdsConsentManager(context).also { instance = it }
            }
    }

}
