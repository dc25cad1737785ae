/*
 * Each method reads a stored flag. When the flag is false, it starts the matching login screen for
 * a result using the caller's request code. It then returns the flag, so callers go on only when
 * the flag was already true. The outcome of the launched screen comes back through the activity's
 * onActivityResult.
 */
package com.dranevia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

// Enforces sign-in and phone verification, launching the login screens when needed.
public abstract class LoginGate {

    public static boolean requirePhoneVerified(Activity activity, int requestCode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean isPhoneVerified = prefs.getBoolean("is_otc_phone_no_verified", false);
        if (!isPhoneVerified) {
            Intent phoneLoginIntent = new Intent(activity, PhoneLoginActivity.class);
            activity.startActivityForResult(phoneLoginIntent, requestCode);
        }
        return isPhoneVerified;
    }

    public static boolean requireSignedIn(Activity activity, int requestCode) {
        // Sign-in state is read from the app's private named preferences, while phone verification
        // above is read from the default preferences.
        boolean isSignedIn = activity.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).getBoolean("IS_SIGNED_IN", false);
        if (!isSignedIn) {
            Intent loginIntent = new Intent(activity, LoginActivity.class);
            // Inside this branch isSignedIn is false, so this extra is always "Y".
            loginIntent.putExtra("CAN_CALL_SIGNOUT", (isSignedIn ? "N" : "Y"));
            loginIntent.putExtra("CAN_SHOW_PREMIUM_DIALOG", "N");
            activity.startActivityForResult(loginIntent, requestCode);
        }
        return isSignedIn;
    }

}
