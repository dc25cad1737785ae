/*
 * Shows a web page under the app's toolbar. onCreate reads the url and title, makes the toolbar
 * the action bar with an up arrow, then loads the url in a WebView with JavaScript and DOM storage
 * on. The progress bar is hidden once a page finishes, and the up arrow closes the screen.
 */
package com.dranevia.omspiritualshop;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import utils.ShopUtils;

/**
 * A shop web page inside the app (an order's tracking page, a "WA" home item): "url" and "title"
 * come in the "omshop_bundle" extra.
 */
public class OmShopWebviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_omshop_webview);
        Bundle bundle = getIntent().getBundleExtra("omshop_bundle");
        // With no bundle the url falls back to an empty string, so loadUrl never gets null.
        String url = bundle != null ? bundle.getString("url", "") : "";
        String title = bundle != null ? bundle.getString("title") : null;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // A missing title shows as blank.
            actionBar.setTitle(title != null ? title : "");
            ShopUtils.styleToolbar(this);
        }

        ProgressBar progressBar = findViewById(R.id.progress_bar);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                // The bar is hidden on the first finished page and nothing here shows it again,
                // even for later links or redirects.
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled above.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
