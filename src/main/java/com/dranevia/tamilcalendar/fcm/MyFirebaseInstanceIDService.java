/*
 * Responds to a Firebase instance ID token refresh by blanking the token saved in private shared
 * preferences, then starting RegistrationIntentService so registration runs again outside this
 * callback.
 */
package com.dranevia.tamilcalendar.fcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        // Clear the stored token and register again

        final SharedPreferences gcmPrefs = getSharedPreferences("com.dranevia.otc.gcm",
                Context.MODE_PRIVATE);

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        gcmPrefs.edit().putString("TOKEN_NEW", "").apply();

        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);

    }


}
