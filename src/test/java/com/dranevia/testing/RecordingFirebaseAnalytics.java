package com.dranevia.testing;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Records what the app hands Firebase Analytics (which collects nothing on this host: no Play services).
 * Use with {@code @Config(instrumentedPackages = "com.google.firebase.analytics", shadows = RecordingFirebaseAnalytics.class)}.
 */
@Implements(FirebaseAnalytics.class)
public class RecordingFirebaseAnalytics {
    public static final List<String> events = new ArrayList<>();
    public static final List<Bundle> params = new ArrayList<>();
    public static Boolean collectionEnabled;

    @Implementation
    protected void logEvent(String name, Bundle bundle) {
        events.add(name);
        params.add(bundle);
    }

    @Implementation
    protected void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    @Resetter
    public static void reset() {
        events.clear();
        params.clear();
        collectionEnabled = null;
    }
}
