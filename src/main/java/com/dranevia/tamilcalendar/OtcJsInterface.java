/*
 * Lets JavaScript in a WebView report purchase-flow events to the app's analytics. Each method
 * annotated with JavascriptInterface can be called from the page. Each one forwards its product
 * string unchanged to a matching AnalyticsTracker method, in three groups that feed the Oss, Vp
 * and Prime logs. The constructor creates one tracker per interface, and all calls share it.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;

public class OtcJsInterface {

    Context context;
    private final AnalyticsTracker tracker;

    /** Instantiate the interface and set the context */
    public OtcJsInterface(Context c) {
        context = c;
        tracker = new AnalyticsTracker(c);
    }

    /**
     * WebView invokes these methods on its own background thread rather than the main thread, so
     * the tracker calls run off the UI thread.
     */
    @android.webkit.JavascriptInterface
    public void OtcTrackFormFilled(String product) {
        // The form-filled call maps to the form-landed log.
        tracker.logOssFormLanded(product);
    }
    @android.webkit.JavascriptInterface
    public void OtcTrackProductViewed(String product) {
        tracker.logOssProductViewed(product);
    }
    @android.webkit.JavascriptInterface
    public void OtcTrackCheckOut(String product) {
        tracker.logOssCheckout(product);
    }
    @android.webkit.JavascriptInterface
    public void OtcTrackPurchase(String product) {
        tracker.logOssPurchaseSuccess(product);
    }
    @android.webkit.JavascriptInterface
    public void OtcTrackPurchaseFailed(String product) {
        tracker.logOssPurchaseFailed(product);
    }

    /*VP*/
    @android.webkit.JavascriptInterface
    public void OtcVpTrackProductViewed(String product) {
        tracker.logVpProductViewed(product);
    }
    @android.webkit.JavascriptInterface
    public void OtcVpTrackCheckOut(String product) {
        tracker.logVpCheckout(product);
    }
    @android.webkit.JavascriptInterface
    public void OtcVpTrackPurchaseSuccess(String product) {
        tracker.logVpPurchaseSuccess(product);
    }
    @android.webkit.JavascriptInterface
    public void OtcVpTrackPurchaseFailed(String product) {
        tracker.logVpPurchaseFailed(product);
    }

    /*Prime*/
    @android.webkit.JavascriptInterface
    public void OtcPrimeTrackProductViewed(String product) {
        tracker.logPrimeProductViewed(product);
    }
    @android.webkit.JavascriptInterface
    public void OtcPrimeTrackCheckOut(String product) {
        tracker.logPrimeCheckout(product);
    }
    @android.webkit.JavascriptInterface
    public void OtcPrimeTrackPurchaseSuccess(String product) {
        tracker.logPrimePurchaseSuccess(product);
    }
    @android.webkit.JavascriptInterface
    public void OtcPrimeTrackPurchaseFailed(String product) {
        tracker.logPrimePurchaseFailed(product);
    }


}
