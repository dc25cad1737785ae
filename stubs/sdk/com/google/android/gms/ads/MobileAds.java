// Stand-in for play-services-ads' com.google.android.gms.ads.MobileAds (the served 19.0.1 lacks
// registerWebView): initialising starts no SDK and completes at once with no adapters.
package com.google.android.gms.ads;

import android.content.Context;
import android.webkit.WebView;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {

    public static void initialize(Context context) {
    }

    /**
     * Calls back synchronously with no adapter statuses; the library reports asynchronously once
     * the SDK has started.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            listener.onInitializationComplete(new InitializationStatus() {
                @Override
                public Map<String, AdapterStatus> getAdapterStatusMap() {
                    return Collections.emptyMap();
                }
            });
        }
    }

    public static void registerWebView(WebView webView) {
    }
}
