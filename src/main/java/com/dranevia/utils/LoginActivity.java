/*
 * Performs Google sign-in or sign-out through Credential Manager, chosen by the CAN_CALL_SIGNOUT
 * extra. "Y" fetches a Google ID token credential, and "N" clears the credential state. Sign-in
 * stores the email, token, name and the token's sub claim in the com.dranevia.tamilcalendar.prefs
 * file and syncs purchases. It also tags the OneSignal user, then opens RestoreActivity and
 * finishes when that activity returns. Sign-out clears the same fields, the phone data and the
 * premium flags. Credential callbacks are posted to the main looper, and they are dropped once the
 * activity is destroyed. Failures also finish with RESULT_OK.
 */
package com.dranevia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.donate.PremiumPref;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.onesignal.OneSignal;
import com.onesignal.user.IUserManager;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    SharedPreferences prefs;
    CredentialManager credentialManager;

    private CancellationSignal cancellationSignal;
    private GetCredentialRequest credentialRequest;
    private String idToken;
    /**
     * Request code that onActivityResult matches to know that RestoreActivity has returned.
     */
    private int signInRequestCode = 777;
    private String logTag = getClass().toString();
    private String canShowPremiumDialog;
    private String canCallSignOut;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback is enabled and its handler is empty, so the back button is swallowed. The
        // screen leaves only through finish().
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Disable back button
            }
        };

        getOnBackPressedDispatcher().addCallback(this, callback);

        FontScaleHelper helper = new FontScaleHelper(this);
        Configuration config = getResources().getConfiguration();
        // Font scaling is applied before setContentView, so the inflated layout uses the adjusted
        // configuration.
        helper.applyFontScale(config);

        setContentView(R.layout.login_activity);

        // Recover forwarded arguments depending on whether this is a fresh
        // start or a configuration/teardown recreation.
        if (savedInstanceState != null) {
            canCallSignOut = savedInstanceState.getString("CAN_CALL_SIGNOUT");
            canShowPremiumDialog = savedInstanceState.getString("CAN_SHOW_PREMIUM_DIALOG");
        } else {
            canCallSignOut = getIntent().getStringExtra("CAN_CALL_SIGNOUT");
            canShowPremiumDialog = getIntent().getStringExtra("CAN_SHOW_PREMIUM_DIALOG");
        }

        Window window = getWindow();
        View decorView = window.getDecorView();
        decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.login_bg_color));

        this.credentialManager = CredentialManager.create(this);

        // 24 random bytes, Base64URL-encoded without padding, give a 32-character nonce that is
        // bound into the requested ID token.
        String hashedNonce = NonceGenerator.generateNonce();
        // Any Google account on the device may be offered, not only accounts already authorized,
        // and the user always has to pick one.
        GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setServerClientId(getResources().getString(R.string.google_server_web_client_id))
                .setAutoSelectEnabled(false)
                .setNonce(hashedNonce)
                .build();

        this.credentialRequest = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();

        // Kept in a field so that onDestroy can cancel a getCredential call that is still pending.
        this.cancellationSignal = new CancellationSignal();
        handleSignInAction(canCallSignOut);

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that recreation restores both flags from the bundle rather than from the
        // intent.
        outState.putString("CAN_CALL_SIGNOUT", canCallSignOut);
        outState.putString("CAN_SHOW_PREMIUM_DIALOG", canShowPremiumDialog);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels only the sign-in request. The sign-out call below passes no signal, so its
        // callbacks check isDestroyed instead.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
        super.onDestroy();
    }

    private void handleSignInAction(String canCallSignOut) {
        // Any value other than "Y" or "N" starts neither flow, and the activity stays open with
        // back disabled.
        if(canCallSignOut.equalsIgnoreCase("Y")) {
            // The executor posts each callback to the main looper, so Toasts, preference writes
            // and finish() run on the UI thread.
            Executor executor = command -> runOnMainThread(command);
            this.credentialManager.getCredentialAsync(
                    this,
                    credentialRequest,
                    cancellationSignal,
                    executor,
                    new CredentialManagerCallback() {

                        @Override
                        public void onResult(Object result) {
                            GetCredentialResponse credentialResponse = (GetCredentialResponse) result;
                            forwardResponse(LoginActivity.this, credentialResponse);
                        }

                        @Override
                        public void onError(Object error) {
                            GetCredentialException credentialException = (GetCredentialException) error;
                            forwardError(LoginActivity.this, credentialException);
                        }

                    });
        } else if(canCallSignOut.equalsIgnoreCase("N")) {

            ClearCredentialStateRequest clearCredentialStateRequest = new ClearCredentialStateRequest();
            Executor signoutExecutor = command -> runOnMainThreadForSignOut(command);
            this.credentialManager.clearCredentialStateAsync(
                    clearCredentialStateRequest,
                    null,
                    signoutExecutor,
                    new CredentialManagerCallback() {

                        private void showSignedOutToast() {
                            Toast.makeText(LoginActivity.this, "You have been successfully Signed out", Toast.LENGTH_SHORT).show();
                        }

                        // Reads the subscription and donation flags before clearing anything,
                        // because the branches below depend on their values at sign-out time.
                        public void handleClearSuccess(@NonNull Void unused) {
                            // Clear the signed-in user's data
                            prefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
                            boolean hasYearlySubscription =  prefs.getBoolean("YEARLY_SUBSCRIPTION",false);
                            boolean isRcSubscriptionEnabled =prefs.getBoolean("RC_SUBSCRIPTION",false);
                            // With a yearly subscription and RC_SUBSCRIPTION off, APPADSETTINGS is
                            // reset to the bundled R.string.adsettings value.
                            if(hasYearlySubscription && !isRcSubscriptionEnabled) {
                                prefs.edit().putString("APPADSETTINGS", getResources().getString(R.string.adsettings)).apply();
                            }
                            boolean hasGoogleDonation =  prefs.getBoolean("GOOGLE_DONATION",false);
                            boolean hasGoogleSubscription =  prefs.getBoolean("GOOGLE_SUBSCRIPTION",false);

                            // Delete Prefs associated with the signout action
                            prefs.edit().putString("USER_EMAIL", "").apply();
                            prefs.edit().putString("USER_NAME", "").apply();
                            prefs.edit().putString("USER_ID", "").apply();
                            prefs.edit().putBoolean("IS_SIGNED_IN",false).apply();
                            prefs.edit().putBoolean("CAN_SHOW_RESTART_BTN",true).apply();
                            // The server-side premium flags are kept only when a Google donation
                            // or subscription is recorded on the device.
                            if(!hasGoogleDonation && !hasGoogleSubscription) {
                                prefs.edit().putBoolean("SERVER_SUBSCRIPTION",false).apply();
                                prefs.edit().putBoolean("SERVER_DONATION",false).apply();
                            }
                            prefs.edit().putBoolean("OTC_PREMIUM_PLAN", false).apply();
                            clearPhoneData();
                            // Called after the preference writes. apply() updates the in-memory
                            // values at once, so this call sees the cleared flags.
                            PremiumPref.Companion.savePremiumPref(LoginActivity.this);
                            // Show a toast that signout is successful.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(() -> showSignedOutToast());
                            FinishLoginActivity();
                        }

                        // A clear failure closes the activity with RESULT_OK.
                        public void handleClearError(@NonNull ClearCredentialException e) {
                            FinishLoginActivity();
                        }

                        @Override
                        public void onResult(Object result) {
                            // The clear call has no cancellation signal, so a result can arrive
                            // after the activity is gone and is ignored then.
                            if (LoginActivity.this.isDestroyed()) return;
                            handleClearSuccess((Void) result);
                        }

                        @Override
                        public void onError(Object error) {
                            if (LoginActivity.this.isDestroyed()) return;
                            handleClearError((ClearCredentialException) error);
                        }
                    });
        }
    }

    private static void forwardResponse(final LoginActivity instance,
                                        final GetCredentialResponse con) {
        // The credential callback can fire after the activity has been destroyed, and UI work is
        // skipped then.
        if (instance.isDestroyed()) return;
        instance.handleCredentialResponse(con);
    }

    private static void forwardError(final LoginActivity instance,
                                     final GetCredentialException cex) {
        if (instance.isDestroyed()) return;
        instance.onSignInFailed(cex);
    }

    private static void runOnMainThread(final Runnable r) {
        Handler mform = new Handler(Looper.getMainLooper());
        mform.post(r);
    }

    private static void runOnMainThreadForSignOut(final Runnable r) {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(r);
    }

    /**
     * Any exception in this method ends the activity with RESULT_OK. In that case RestoreActivity
     * may not have been started.
     */
    private void onSignedIn(GoogleIdTokenCredential googleid) {
        try {
            UserInfoProvider userInfoProvider = new UserInfoProvider(LoginActivity.this);
            idToken = googleid.getIdToken();
            if (idToken == null) {
                idToken = "";
            }
            String subClaim = "";
            try {
                // An empty token makes extractUserId throw. The exception is printed and USER_ID
                // is stored as "".
                subClaim = extractUserId(idToken);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            prefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("USER_EMAIL", googleid.getId());
            editor.putString("USER_EMAIL_TOKEN_ID", idToken);
            editor.putString("USER_NAME", googleid.getDisplayName());
            editor.putString("USER_ID", subClaim);
            editor.putBoolean("IS_SIGNED_IN",true);
            // All five values go into one editor and are committed together by a single apply.
            editor.apply();

            userInfoProvider.syncPurchasesUser();
            // Show a toast that sign-in is successful.
            Toast.makeText(LoginActivity.this, "You have been successfully Signed in", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, RestoreActivity.class);
            intent.putExtra("CAN_SHOW_PREMIUM_DIALOG", canShowPremiumDialog);
            // The activity stays open until RestoreActivity returns, and onActivityResult then
            // finishes it.
            startActivityForResult(intent, signInRequestCode);

            SharedPreferences preferences = getSharedPreferences(
                    "com.dranevia.otc.gcm",
                    Context.MODE_PRIVATE
            );
            String registrationToken =
                    preferences.getString(
                            "ONESIGNAL_REGID",
                            ""
                    );
            String groupNumber;
            if(!registrationToken.isEmpty()) {
                // The group number is the single character at index 7 of the stored registration
                // token. A token shorter than eight characters throws, which the outer catch
                // handles by finishing.
                groupNumber = String.valueOf(registrationToken.charAt(7));
                IUserManager user = OneSignal.getUser();
                Map<String, String> tags = userInfoProvider.buildGroupParams(groupNumber);
                user.addTags(tags);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void onSignInFailed(GetCredentialException e) {
        Toast.makeText(LoginActivity.this, "Sign in Failed", Toast.LENGTH_SHORT).show();
        setResult(Activity.RESULT_OK);
        finish();
    }

    public void FinishLoginActivity() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void handleCredentialResponse(GetCredentialResponse credentialResponse) {
        try {
            Credential credential = credentialResponse.getCredential();
            String credType = credential.getType();
            // Only Google ID token credentials are handled. Any other type falls through to the
            // finish below.
            if (credType.equals(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL)) {
                GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
                onSignedIn(googleIdTokenCredential);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached on an unknown type and after an error alike, so the caller still
        // receives RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
    }

    public abstract static class NonceGenerator {
        public static String generateNonce() {
            SecureRandom secureRandom = new SecureRandom();
            byte[] nonceBytes = new byte[24];
            secureRandom.nextBytes(nonceBytes);
            return Base64.getUrlEncoder().withoutPadding().encodeToString(nonceBytes);
        }
    }

    /**
     * Returns the sub claim from the token's payload without checking the token's signature. An
     * empty or null token fails before the try block, so that exception is thrown unwrapped.
     */
    public String extractUserId(String authToken) throws Exception {
        if (authToken == null || authToken.isEmpty()) {
            throw new IllegalArgumentException("ID token cannot be null or empty.");
        }

        try {
            // Split the ID Token into its parts: header, payload, and signature
            String[] parts = authToken.split("\\.");
            // A token of the form "a.b.c" gives three parts. Any other count is rejected.
            if (parts.length != 3) {
                throw new IllegalArgumentException("Invalid ID token format.");
            }

            // Decode the payload (second part of the token)
            byte[] decodedBytes = Base64.getUrlDecoder().decode(parts[1]);
            String payloadJson = new String(decodedBytes, StandardCharsets.UTF_8);

            // Parse the payload JSON
            JSONObject payload = new JSONObject(payloadJson);
            if (!payload.has("sub")) {
                throw new IllegalArgumentException("The payload does not contain a 'sub' field.");
            }

            // Return the 'sub' field as a "unique user id"
            return payload.getString("sub");

        } catch (Exception e) {
            // Every failure inside the try block, including the IllegalArgumentExceptions above,
            // is rethrown as a plain Exception with this prefix and the original cause.
            throw new Exception("Failed to extract unique identifier from ID token: " + e.getMessage(), e);
        }
    }

    /**
     * Clears the phone fields in the default preferences, not in the
     * com.dranevia.tamilcalendar.prefs file used for the account fields.
     */
    public void clearPhoneData() {

        // Get the SharedPreferences object
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        preferences.edit().putString("user_phone", "").apply();
        preferences.edit().putString("omm_user_phone", "").apply();
        preferences.edit().putBoolean("is_otc_phone_no_verified", false).apply();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Any result from RestoreActivity, whatever its resultCode, closes this activity with
            // RESULT_OK.
            if (requestCode == this.signInRequestCode) {
                FinishLoginActivity();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

}
