/*
 * Shows a vasthu or numerology web page in a WebView and lets the page drive navigation, sharing
 * and closing. The page type comes from a stored URL type. onCreate reads preferences and the page
 * URL from saved state or the launching intent, sets up the title, share button, banner and
 * JavaScript bridges, then calls loadPage. loadPage installs a WebViewClient, fills the
 * placeholders in currentUrl and loads it. The page reports its previous and next URLs through a
 * bridge, and nextDay or previousDay copy one of them into currentUrl and call loadPage again.
 * Leaving through back, the finish button or the page's close call goes through onBackPressed or
 * finishWebView, which may request an interstitial for non-subscribers.
 */
package com.dranevia.tamilcalendar.vasthu;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.LocaleHelper;
import com.dranevia.utils.OfflineWebResources;
import com.dranevia.tamilcalendar.AdsDisplay;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.TypefaceCache;
import com.dranevia.tamilcalendar.MyJavaScriptInterface;
import com.dranevia.tamilcalendar.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.safedk.android.utils.Logger;

/**
 * Screen state lives in package-private fields shared by onCreate, loadPage, the anonymous
 * WebViewClient and the two inner bridge classes.
 */
public class ReadVasthu extends BaseActivity {


    WebView webView;
    LinearLayout errorContainer;
    AnalyticsTracker analytics;
    /**
     * Rewritten in place by loadPage, so after the first load it holds the filled URL rather than
     * the template.
     */
    String currentUrl;
    /**
     * Set by the page through NavigationBridge.setPageUrl; stays null until the page calls it.
     */
    String previousUrl;
    String nextUrl;
    ImageView nextButton;
    ImageView previousButton;
    Context context;
    /**
     * Module ad settings split on "-"; for example "1-0-2" gives three parts, and loadPage reads
     * part 2.
     */
    String statusArray[];
    boolean englishView;
    boolean isVasthu;
    /**
     * Loaded only in the Tamil view; in the English view it stays null.
     */
    Typeface typeface;
    ProgressDialog loadingDialog;
    boolean isSubscribed;
    private OfflineWebResources resourceLoader;
    UserInfoProvider keyProvider;
    private String urlType;
    /**
     * Set by the page through ContentBridge.setShareText; share() falls back to the promo URL when
     * it is unset.
     */
    private String shareText;
    View bannerHolder;
    AdsDisplay adManager;

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new LocaleHelper(this).applyLocale(getResources().getConfiguration());

        setContentView(R.layout.common_navigation_webview);

        this.resourceLoader = new OfflineWebResources(this);
        this.keyProvider = new UserInfoProvider(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);
        this.urlType = prefs.getString("URL_TYPE", "");
        // Any urlType other than "vasthu" in any case, including the empty default, selects
        // numerology titles and analytics labels.
        isVasthu = this.urlType.equalsIgnoreCase("vasthu");
        String sCanWebviewShareShow = prefs.getString("CAN_WEBVIEW_SHARE_SHOW", "N");
        FloatingActionButton webviewShareButton = findViewById(R.id.webview_share);
        // The share button appears only when the preference is "Y" in any case; the default "N"
        // hides it.
        if (sCanWebviewShareShow.equalsIgnoreCase("Y")) {

            webviewShareButton.setVisibility(View.VISIBLE);
        } else {
            webviewShareButton.setVisibility(View.GONE);
        }

        webviewShareButton.setOnClickListener(v -> {
            share(v);
        });
        TextView v = this.findViewById(R.id.section_title);
        if (!englishView) {
            typeface = TypefaceCache.getTypeface("fonts/Bamini.ttf", this);
            v.setTypeface(typeface, Typeface.BOLD);
            v.setText(getString(isVasthu ? R.string.vasthupalan_title : R.string.numerology));
        } else {
            v.setText(getString(isVasthu ? R.string.vasthupalan_title_en : R.string.numerology_en));
        }
        // On recreation the ad settings are pushed back into CalendarApp before statusArray is
        // derived from them below.
        if (savedInstanceState != null) {
            // Because the saved URL is already filled, a restored page keeps its old [DT]
            // timestamp and session key.
            currentUrl = savedInstanceState.getString("url");
            CalendarApp.setModuleAdsDisplaySettings(savedInstanceState.getString("statusArray"));
        } else {
            Intent i = getIntent();
            currentUrl = i.getStringExtra("url");
        }
        SharedPreferences sharedPrefs = this.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        isSubscribed = sharedPrefs.getBoolean("YEARLY_SUBSCRIPTION", false);
        // Either a yearly subscription or a donation counts as subscribed and suppresses ads.
        if (!isSubscribed) {
            isSubscribed = sharedPrefs.getBoolean("IS_DONATED", false);
        }
        nextButton = this.findViewById(R.id.next);
        previousButton = this.findViewById(R.id.previous);
        analytics = new AnalyticsTracker(this);
        context = this;
        statusArray = CalendarApp.getModuleAdsDisplaySettings().split("-");
        bannerHolder = findViewById(R.id.bannerholder);
        adManager = new AdsDisplay(this);
        // The banner shows only for non-subscribers; subscribers have its holder removed from the
        // layout.
        if (!isSubscribed && statusArray != null) {
            adManager.showBannerIfEnabled(bannerHolder, statusArray);
        } else {
            bannerHolder.setVisibility(View.GONE);
        }
        webView = findViewById(R.id.webViewID);
        webView.getSettings().setJavaScriptEnabled(true);

        // The page reaches the three bridges by these names; "pariharam" feeds the navigation
        // buttons and "content" handles closing and share text.
        webView.addJavascriptInterface(new MyJavaScriptInterface(this), "webPages");
        webView.addJavascriptInterface(new NavigationBridge(this), "pariharam");
        webView.addJavascriptInterface(new ContentBridge(this), "content");

        webView.getSettings().setDomStorageEnabled(true);
        errorContainer = this.findViewById(R.id.errorcontainer);
        loadPage();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The stored URL has its placeholders already replaced, so loadPage finds nothing left to
        // fill after a restore.
        outState.putString("url", currentUrl);
        outState.putString("statusArray", CalendarApp.getModuleAdsDisplaySettings());
    }

    private void share(View v) {
        if (shareText == null || shareText.isEmpty()) {
            shareText = getString(R.string.app_promo_url);
        }
        Intent share = new Intent(android.content.Intent.ACTION_SEND);

        share.setType("text/plain");
        share.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

        startActivitySafely(this, share);
    }

    public void loadPage() {
        // A dialog is created only when none exists; onPageFinished clears the field, so each
        // later load creates a new one.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
            loadingDialog.setMessage("Loading...");
            loadingDialog.show();
            loadingDialog.setCancelable(true);
        }

        // Each load installs a new client that replaces the previous one.
        webView.setWebViewClient(new WebViewClient() {
            public void onLoadResource(WebView view, String url) {

            }

            public void onPageFinished(WebView view, String url) {
                // Guarded because the dialog may already have been dismissed and cleared in
                // onDestroy.
                try {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Hides the page and shows a localized network message; the next loadPage makes the
            // page visible again.
            public void onReceivedError(WebView view, int errorCode, String errorDescription, String failingUrl) {
                webView.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                TextView tv = findViewById(R.id.errortextview);
                if (!englishView) {
                    tv.setTypeface(typeface);
                    tv.setText(R.string.network_problem);
                } else {
                    tv.setText(R.string.network_problem_en);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Offline resources are tried first; a null result lets the WebView fetch the URL
                // from the network.
                WebResourceResponse resolved = resourceLoader.interceptRequest(url);
                if (resolved == null) {
                    return super.shouldInterceptRequest(view, url);
                }
                return resolved;
            }

            // The page marks its links with fragments that select how each link is opened
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.contains("#share")) {
                    url = url.replace("#share", "").replace("%23", "#");
                    analytics.logCustomEvent(isVasthu ? "VASTHU_SASTHIRAM" : "NUMEROLOGY",
                            isVasthu ? "vasthu_action" : "numerology_action",
                            "SHARE_VASTHU_SASTHIRAM", 0);
                    Intent share = new Intent(android.content.Intent.ACTION_SEND);

                    share.setType("text/plain");
                    share.putExtra(android.content.Intent.EXTRA_TEXT, url);
                    startActivitySafely(context, share);
                    return true;
                }

                // Opens the URL in an external viewer but does not return, so the later marker
                // checks still run and the request ends blocked.
                if (url.contains("#blank")) {
                    url = url.replace("#blank", "");
                    analytics.logCustomEvent(isVasthu ? "VASTHU_SASTHIRAM" : "NUMEROLOGY",
                            isVasthu ? "vasthu_link_action" : "numerology_link_action",
                            url, 0);
                    Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));

                    startActivitySafely(context, intent);
                }
                if (url.contains("#store")) {
                    url = url.replace("#store", "").replace("https://", "").replace("http://", "").replace("/", "");
                    analytics.logCustomEvent(isVasthu ? "VASTHU_SASTHIRAM" : "NUMEROLOGY",
                            isVasthu ? "vasthu_link_action" : "numerology_link_action",
                            url, 0);
                    String appUrl = "market://details?id=" + url;
                    Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(appUrl));
                    startActivitySafely(context, intent);
                }

                // Returning false lets the WebView load the request itself; the stripped string
                // only feeds analytics.
                if (url.contains("#self")) {
                    url = url.replace("#self", "");
                    analytics.logCustomEvent(isVasthu ? "VASTHU_SASTHIRAM" : "NUMEROLOGY",
                            isVasthu ? "vasthu_link_action" : "numerology_link_action",
                            url, 0);
                    return false;
                }
                // Same as #blank but without an analytics event.
                if (url.contains("#inappblank")) {
                    url = url.replace("#inappblank", "");
                    Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));

                    startActivitySafely(context, intent);
                }

                // Same as #self but without an analytics event.
                if (url.contains("#inappself")) {
                    url = url.replace("#inappself", "");
                    return false;
                }

                // Links without a marker and the #blank, #store and #inappblank cases end here, so
                // the WebView never navigates for them.
                return true;
            }
        });

        // Fill in the placeholders of the page URL
        currentUrl = currentUrl.replace("[V]", String.valueOf(CalendarApp.getAppVersionCode()));
        // A new millisecond timestamp on each load makes every page URL distinct.
        currentUrl = currentUrl.replace("[DT]", String.valueOf(System.currentTimeMillis()));
        currentUrl = currentUrl.replace("[NW]", "");
        currentUrl = currentUrl.replace("[APILEVEL]", String.valueOf(Build.VERSION.SDK_INT));
        // The key is generated again on every load, so each URL carries a new one.
        currentUrl = currentUrl.replace("[SKEY]", String.valueOf(keyProvider.generateSessionKey()));
        if (!englishView) {
            currentUrl = currentUrl.replace("[LANG]", "tm");
        } else {
            currentUrl = currentUrl.replace("[LANG]", "en");
        }
        // Resets any error state left by onReceivedError from an earlier load.
        webView.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
        webView.loadUrl(currentUrl);
        // For non-subscribers, statusArray needs at least three numeric parts here. With "1-0-2",
        // part 2 is 2, so the interstitial is requested.
        if (!isSubscribed && statusArray != null && (Integer.parseInt(statusArray[2]) == 1 || (Integer.parseInt(statusArray[2]) == 2))) {
            LoadModuleInterstitialAd();
        }

    }

    class NavigationBridge {
        private Context context;

        public NavigationBridge(Context context) {
            this.context = context;
        }

        private void updateNavButtons() {
            // Empty URLs hide a button with INVISIBLE, which keeps its space in the layout.
            if (previousUrl.isEmpty()) {
                previousButton.setVisibility(View.INVISIBLE);
            } else {
                previousButton.setVisibility(View.VISIBLE);
            }
            if (nextUrl.isEmpty()) {
                nextButton.setVisibility(View.INVISIBLE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }
        }

        @JavascriptInterface
        public void setPageUrl(String previousUrl, String nextUrl) {
            ReadVasthu.this.previousUrl = previousUrl;
            ReadVasthu.this.nextUrl = nextUrl;
            // Bridge calls arrive off the UI thread, so the fields are set first and the button
            // update is posted to the UI thread.
            runOnUiThread(this::updateNavButtons);
        }
    }

    public class ContentBridge {
        Context context;

        ContentBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void close() {
            // Closing goes through onBackPressed so that the interstitial check runs before
            // finishing.
            ReadVasthu.this.runOnUiThread(ReadVasthu.this::onBackPressed);
        }

        @JavascriptInterface
        public void setShareText(String text) {
            // A null or empty text falls back to the same promo URL that share() uses.
            ReadVasthu.this.shareText = (text == null || text.isEmpty())
                    ? ReadVasthu.this.getString(R.string.app_promo_url)
                    : text;
        }
    }

    public void nextDay(View v) {
        // Uses the last URL the page reported; loadPage fills in any placeholders it still
        // contains.
        this.currentUrl = this.nextUrl;
        loadPage();

    }

    public void previousDay(View v) {
        this.currentUrl = this.previousUrl;
        loadPage();
    }

    public void finishWebView(View v) {
        if (!isSubscribed) {
            // Mirrors onBackPressed, so both exits request the same interstitial for
            // non-subscribers.
            adManager.loadInterstitialAltIfEnabled(statusArray);
        }
        this.finish();

    }

    /**
     * A null intent is ignored. When no app handles the intent, for example a market: link with no
     * store installed, the exception is caught and logged.
     */
    public static void startActivitySafely(Context context, Intent intent) {

        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here avoids a leaked-window error from a dialog still attached to a finishing
        // activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // Finishes directly instead of calling super, after requesting an interstitial for
        // non-subscribers.
        if (!isSubscribed) {
            adManager.loadInterstitialAltIfEnabled(statusArray);
        }
        this.finish();
    }
}
