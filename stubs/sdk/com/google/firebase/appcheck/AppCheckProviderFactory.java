// Stand-in for firebase-appcheck's com.google.firebase.appcheck.AppCheckProviderFactory (not served): the members the app calls.
package com.google.firebase.appcheck;

/** Makes the App Check provider that attests this app to Firebase. */
public interface AppCheckProviderFactory {
}
