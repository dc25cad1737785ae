/*
 * Shows a help page bundled in the app's assets in a WebView that fills the activity, after
 * passing "HELP" to AnalyticsTracker.logUnused.
 */
package com.dranevia.tamilcalendar;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class help extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView wv;
        wv = new WebView(this);
        setContentView(wv);
        new AnalyticsTracker(this).logUnused("HELP");
        try {
            wv.loadUrl("file:///android_asset/www/help/help.html");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
