// Stand-in for firebase-auth's com.google.firebase.auth.FirebaseAuth (no registry serves firebase-auth here): no account exists, so no credential signs in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Fails like a wrong code: there is no Firebase project to check the credential against. */
    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                "The verification code " + credential.getSmsCode() + " is not valid"));
    }
}
