// Stand-in for com.google.android.libraries.places.api.Places (Places SDK; initialize(ctx,key) is gone from the served 6.x): only the members the app calls.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {
    private static boolean initialized;

    private Places() {}

    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
