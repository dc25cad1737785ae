// Stand-in for firebase-appcheck's com.google.firebase.appcheck.FirebaseAppCheck (not served): the members the app calls.
package com.google.firebase.appcheck;

import com.google.firebase.FirebaseApp;

/** App Check of the default FirebaseApp; holds the provider factory the app installs. */
public class FirebaseAppCheck {
    private static FirebaseAppCheck instance;
    private AppCheckProviderFactory providerFactory;

    /** Like the SDK, needs the default FirebaseApp (throws IllegalStateException before initializeApp). */
    public static synchronized FirebaseAppCheck getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseAppCheck();
        }
        return instance;
    }

    public void installAppCheckProviderFactory(AppCheckProviderFactory factory) {
        providerFactory = factory;
    }
}
