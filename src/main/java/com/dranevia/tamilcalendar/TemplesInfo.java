/*
 * Shows one web page full-screen in a WebView built in code, with no layout file.
 */
package com.dranevia.tamilcalendar;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A temple's web page ("WA" rows): the "url" extra opened in a WebView.
 */
public class TemplesInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        // With no url extra the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
