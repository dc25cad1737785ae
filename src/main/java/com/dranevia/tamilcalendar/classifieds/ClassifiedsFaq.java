/*
 * Shows the classifieds FAQ web page in a WebView with JavaScript enabled and covers the load with
 * a progress dialog. loadFaq opens the dialog only when none exists. The WebViewClient's
 * onPageFinished dismisses it and clears the field, so a later loadFaq can show a fresh one.
 */
package com.dranevia.tamilcalendar.classifieds;

import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.FontScaleHelper;

public class ClassifiedsFaq extends BaseActivity {

    WebView webView;
    ProgressDialog pdialog;

    /**
     * Assets are read through getResources(), so they come from whatever Resources this activity
     * returns.
     */
    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new FontScaleHelper(this).applyFontScale(this.getResources().getConfiguration());
        setContentView(R.layout.activity_classifieds_faq);
        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        loadFaq();
    }

    public void loadFaq()
    {
        if(pdialog==null)
        {
            pdialog = new ProgressDialog(ClassifiedsFaq.this, 3);
            pdialog.setMessage("Loading...");
            pdialog.show();
            pdialog.setCancelable(true);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Defers to the default client, which returns false, so links open inside this
                // WebView.
                return super.shouldOverrideUrlLoading(view, url);

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // onPageFinished can run more than once for one load. After the first dismissal
                // pdialog is null, and the resulting exception ends up in this catch.
                try {
                    if (pdialog.isShowing()) {
                        pdialog.dismiss();
                        pdialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {

            }
        });
        webView.loadUrl("https://www.calendar-app.example/tamilcalendar/omclassifieds/pages/faq.php");

    }

    public void finishWebView(View view)
    {
        finish();
    }

    /**
     * Back closes the activity instead of stepping back through the WebView's history.
     */
    @Override
    public void onBackPressed()
    {
        finish();
    }

}
