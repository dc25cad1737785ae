package com.dranevia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.fcm.RegistrationIntentService;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

/**
 * ConsentManager handles the state of user consent for tracking.
 * It manages the AlertDialog and tracking enablement logic.
 */
public class ConsentManager {

    private final Context context;
    AlertDialog dialog = null;
    /**
     * Time of the last enableTracking run, in ms, used for the 2-second debounce. The initial 0
     * lets the first call through.
     */
    private long lastRunTime = 0;

    public ConsentManager(Context context) {
        this.context = context;
    }

    /**
     * Checks if the user has previously agreed to the GDPR consent.
     * If they have, it triggers enableTracking().
     */
    public void checkConsent() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String GDPR_KEY = "isGdprAgreed";
        // A missing key counts as not agreed.
        boolean isAgreed = preferences.getBoolean(GDPR_KEY, false);

        if (isAgreed) {
            // Tracking is enabled only from an Activity context that is not finishing. Any other
            // context skips it.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                enableTracking();
            }
        }
    }

    /**
     * Called when the user agrees to the consent. Enables tracking and saves the agreement state.
     */
    public void acceptConsent() {
        OneSignal.setConsentGiven(true);
        enableTracking();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String GDPR_KEY = "isGdprAgreed";
        // Saved after tracking is enabled. checkConsent reads this key on later starts.
        preferences.edit().putBoolean(GDPR_KEY, true).apply();
    }

    /**
     * Dismisses the consent dialog if it is showing.
     */
    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Enables various tracking services (Firebase Analytics, OneSignal, FCM).
     * Includes a debounce to prevent redundant calls.
     */
    public void enableTracking() {
        long runTime = System.currentTimeMillis();

        // For example, calls at 10000 and 11500 ms: the second one returns early. This also covers
        // grantConsent, which reaches enableTracking twice in a row.
        if (runTime - lastRunTime < 2 * 1000) {
            return; // Prevent running again if called within 2 seconds
        }

        lastRunTime = runTime;

        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(true);

        if (!OneSignal.getConsentGiven()) {
            OneSignal.setConsentGiven(true);
        }

        // Register FCM token
        registerToken();
    }

    /**
     * Accepts the consent and then re-checks it.
     */
    public void grantConsent() {
        acceptConsent();
        // This lands inside the debounce window, so its enableTracking call normally returns
        // early.
        checkConsent();
    }

    /**
     * Registers the FCM token if not already sent.
     */
    public void registerToken() {
        // Registration starts only when no token has been confirmed as sent to the server.
        String token = getSavedToken();
        if (token.isEmpty()) {
            RegistrationIntentService.GetRegistrationService(context, new Intent().putExtra("REGISTRATION", ""));
        }
    }

    /**
     * Fetches the locally saved FCM token.
     */
    private String getSavedToken() {
        final String TOKEN = "TOKEN_NEW";
        SharedPreferences sharedPreferences =
                context.getSharedPreferences("com.dranevia.otc.gcm", Context.MODE_PRIVATE);
        int appVersion = sharedPreferences.getInt("appVersion", 0);
        boolean sentTokenToServer = sharedPreferences.getBoolean("sentTokenToServer", false);

        int currentVersion = 0;
        try {
            currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Empty whenever the token is missing or not yet sent. Either case makes registerToken
        // register again.
        String token = sharedPreferences.getString(TOKEN, "");
        if (token.isEmpty()) return "";

        // Token is valid only if it has already been sent to the server
        if (!sentTokenToServer) {
            return "";
        }
        return token;
    }
}
