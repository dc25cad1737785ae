// Stand-in for SafeDK's com.safedk.android.utils.Logger (not served): the member the app calls; it logs to logcat.
package com.safedk.android.utils;

public final class Logger {
    private Logger() {
    }

    public static void d(String message) {
        android.util.Log.d("SafeDK", message);
    }
}
