// Stand-in for firebase-auth's com.google.firebase.auth.PhoneAuthProvider (no registry serves firebase-auth here): no SMS can be sent, so every verification fails.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class PhoneAuthProvider {

    /** Reports the failure on the activity's thread, as Firebase reports on the main thread. */
    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        Runnable fail = () -> options.callbacks.onVerificationFailed(
                new FirebaseException("Phone verification is not available for " + options.phoneNumber));
        if (options.activity != null) options.activity.runOnUiThread(fail);
        else fail.run();
    }

    public static PhoneAuthProvider getInstance() {
        return new PhoneAuthProvider();
    }

    /** The older call form (number, timeout, activity, callbacks): fails the same way. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, java.util.concurrent.TimeUnit unit,
                                  android.app.Activity activity, OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(PhoneAuthOptions.newBuilder(null).setPhoneNumber(phoneNumber).setActivity(activity)
                .setCallbacks(callbacks).build());
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, java.util.concurrent.TimeUnit unit,
                                  android.app.Activity activity, OnVerificationStateChangedCallbacks callbacks,
                                  ForceResendingToken token) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks);
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
