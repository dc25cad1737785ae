/*
 * Shows a web page in a WebView, with a share button, an offline panel and, for users who are not
 * premium, a banner ad. onCreate reads the URL, title and share flag from saved state or intent
 * extras and wires the JavaScript bridges. It then either loads the page or shows the offline
 * panel, depending on the network status. loadOnlinePage fills placeholders in the URL, serves
 * requests from OfflineWebResources when it has a response, and sends http and market links to
 * outside apps. Page scripts can set the share text and close the screen through ShareBridge, and
 * back handling hides the banner before finishing.
 */
package com.dranevia.tamilcalendar.specialnotification;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.AdsDisplay;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.MyJavaScriptInterface;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TypefaceCache;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.OfflineWebResources;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.NetworkUtils;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class SpecialWebview extends Activity {
    private static final String logTag = BaseActivity.class.getSimpleName();
    TextView retryButton;
    WebView webView;
    ImageView iconView;
    String pageUrl;
    String pageTitle;
    /**
     * Y in any case shows the share button; it must be non-null once onCreate restores it, because
     * it is compared with equalsIgnoreCase.
     */
    String shareEnabled = "N";
    boolean englishView;
    boolean isPremium;
    AdsDisplay adsDisplay;
    LinearLayout offlineLayout;
    ProgressDialog progressDialog;
    /**
     * Written from the JavaScript thread by ShareBridge and read on the UI thread when sharing;
     * null or empty falls back to the default text.
     */
    private String shareText;
    AnalyticsTracker contentLoader;
    Typeface tamilTypeface;
    OfflineWebResources offlineAssetResolver;

    private void showBannerAd() {
        View bannerView = findViewById(R.id.button_ad);
        adsDisplay = new AdsDisplay(this);
        adsDisplay.showBannerAd(bannerView);
    }

    private void shareContent(View view) {
        // A missing text is replaced with the default and stored, so later shares reuse it.
        shareText = shareText != null && !shareText.isEmpty() ? shareText : getString(R.string.DefaultShareText);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.shareContent)));
    }

    private void retryLoad(View button) {
        String networkStatus = NetworkUtils.getNetworkStatus(this);
        // Connectivity is checked again on each retry; any status other than ONLINE, ignoring
        // case, keeps the offline panel.
        if (networkStatus.equalsIgnoreCase("ONLINE")) {
            loadOnlinePage();
        } else {
            showOfflineState();
        }
    }

    public void loadOnlinePage() {
        webView.setVisibility(View.VISIBLE);
        offlineLayout.setVisibility(View.GONE);

        // Only one dialog exists at a time; hideLoading clears the field, so a later load creates
        // a new one.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            progressDialog.setCancelable(true);
        }

        // A new client is installed on every load and replaces the previous one.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse offlineResponse = offlineAssetResolver.interceptRequest(url);
                // Requests the offline resolver can answer never reach the network; the rest go
                // through default handling.
                return offlineResponse != null ? offlineResponse : super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("http") || url.equals("https") || url.contains("market://")) {
                    // Hand the link to an external app
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // When no app can open the link, the failure is only logged and the page
                        // stays as it is.
                        Log.d("TAG", "Failed to load URL with scheme:" + url);
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(
                    WebView view, WebResourceRequest request) {
                WebResourceResponse offlineResponse =
                        offlineAssetResolver.interceptRequest(String.valueOf(request.getUrl()));
                // Falls back to the String overload, which asks the resolver again and then uses
                // the default handling.
                return offlineResponse != null ? offlineResponse : shouldInterceptRequest(view, request.getUrl().toString());
            }
        });
        // Fill the URL placeholders with device, app and user details
        UserInfoProvider userInfoProvider = new UserInfoProvider(this);
        // Each result is written back to pageUrl, so after the first load no placeholders remain.
        // A retry or a restored state reloads the same filled URL, with the first timestamp and
        // session key.
        pageUrl = pageUrl.replace("[DID]",String.valueOf(userInfoProvider.getDeviceId()));
        pageUrl = pageUrl.replace("[PID]",String.valueOf(userInfoProvider.getPlayerId()));
        pageUrl = pageUrl.replace("[V]",String.valueOf(CalendarApp.getAppVersionCode()));
        // [DT] becomes the current time in milliseconds since the epoch.
        pageUrl = pageUrl.replace("[DT]",String.valueOf(System.currentTimeMillis()));
        pageUrl = pageUrl.replace("[APILEVEL]",String.valueOf(Build.VERSION.SDK_INT));
        pageUrl = pageUrl.replace("[SKEY]",String.valueOf(userInfoProvider.generateSessionKey()));
        pageUrl = pageUrl.replace("[OS]","android");
        pageUrl = pageUrl.replace("[UNAME]",String.valueOf(userInfoProvider.getUserName()));
        pageUrl = pageUrl.replace("[UID]",String.valueOf(userInfoProvider.getUserId()));
        webView.loadUrl(pageUrl);
    }

    public void hideLoading() {
        // Dismissing can throw if the dialog's window is already gone; the error is only printed,
        // so a finished page load never crashes the screen.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void finishSection(View view) {
        // Goes through onBackPressed so the banner is hidden before finishing.
        onBackPressed();
    }

    @Override
    public AssetManager getAssets() {
        return this.getResources().getAssets();
    }

    public void showOfflineState() {
        webView.setVisibility(View.GONE);
        offlineLayout.setVisibility(View.VISIBLE);
        TextView textView = findViewById(R.id.textView);
        // tamilTypeface is loaded only when englishView is false, so it is applied only on this
        // branch.
        if (!englishView) {
            textView.setTypeface(tamilTypeface);
            retryButton.setTypeface(tamilTypeface);

            textView.setText(R.string.network_error);
            retryButton.setText(R.string.retry);
        } else {
            textView.setText(R.string.network_error_english);
            retryButton.setText(R.string.retry_english);
        }
    }

    @Override
    public void onBackPressed() {
        // adsDisplay exists only when showBannerAd ran for a user who is not premium.
        if(!isPremium && adsDisplay!=null) {
            adsDisplay.hideBannerAd();
        }
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FontScaleHelper fontScaleHelper = new FontScaleHelper(this);
        Configuration configuration = getResources().getConfiguration();
        fontScaleHelper.applyFontScale(configuration);
        setContentView(R.layout.activity_special_webview);
        offlineAssetResolver = new OfflineWebResources(this);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        englishView = sharedPref.getBoolean("ENGLISH_VIEW", false);
        if (!englishView) {
            String fontPath = "fonts/Bamini.ttf";
            tamilTypeface = TypefaceCache.getTypeface(fontPath, this);
        }
        // Saved state takes precedence over the intent, so a recreated activity keeps the already
        // filled URL; on first start the intent extras must exist, because getExtras is not
        // null-checked.
        if (savedInstanceState != null) {
            pageUrl = savedInstanceState.getString("url");
            pageTitle = savedInstanceState.getString("title");
            shareEnabled = savedInstanceState.getString("textShare");
        } else {
            Bundle bundle = getIntent().getExtras();
            pageUrl = bundle.getString("url");
            pageTitle = bundle.getString("title");
            shareEnabled = bundle.getString("textShare");
        }
        contentLoader = new AnalyticsTracker(this);
        FloatingActionButton fab = findViewById(R.id.shareEntryFab);
        iconView = findViewById(R.id.backButton);
        iconView.setImageResource(R.drawable.arrow_circle_left);
        fab.setOnClickListener(v -> shareContent(v));
        if (shareEnabled.equalsIgnoreCase("Y")) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }
        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        // The bridges below are reachable only from page JavaScript; each one appears to scripts
        // as a global object under the given name.
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new MyJavaScriptInterface(this), "webPages");
        // The same PageUrlBridge class is registered under four names, as four separate instances.
        webView.addJavascriptInterface(new PageUrlBridge(this), "story");
        webView.addJavascriptInterface(new PageUrlBridge(this), "pariharam");
        webView.addJavascriptInterface(new PageUrlBridge(this), "temples");
        webView.addJavascriptInterface(new PageUrlBridge(this), "medicine");
        webView.addJavascriptInterface(new ShareBridge(this), "content");
        // DOM storage lets pages keep localStorage data.
        webSettings.setDomStorageEnabled(true);
        offlineLayout = this.findViewById(R.id.offline_layout);
        retryButton = this.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(v -> retryLoad(v));
        MobileAds.registerWebView(webView);
        String status = NetworkUtils.getNetworkStatus(this);
        if (status.equalsIgnoreCase("ONLINE")) {
            loadOnlinePage();
        } else {
            showOfflineState();
        }
        // Premium status comes from a separate named prefs file, not the default prefs read above;
        // either a yearly subscription or a donation counts as premium.
        sharedPref = this.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        isPremium = sharedPref.getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!isPremium)
            isPremium = sharedPref.getBoolean("IS_DONATED", false);
        if(!isPremium) {
            showBannerAd();
        }
        TextView textView = findViewById(R.id.titleText);
        if (!englishView) {
            // The title is bold Tamil only when the Tamil view is active.
            textView.setTypeface(tamilTypeface, Typeface.BOLD);
        }
        textView.setText(pageTitle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the URL as it stands, with the placeholders already filled if a load has run.
        outState.putString("url", pageUrl);
        outState.putString("title", pageTitle);
        outState.putString("textShare", shareEnabled);
    }

    public class ShareBridge {
        Context context;

        ShareBridge(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void setShareText(String text) {
            // Runs on the WebView's JavaScript thread, not the UI thread; a null or empty value
            // from the page becomes the default share text.
            shareText = (text == null || text.isEmpty()) ? getString(R.string.DefaultShareText) : text;
        }

        @JavascriptInterface
        public void close() {
            // Posts to the UI thread, because bridge calls arrive on a background thread and
            // finishing must happen on the main thread.
            runOnUiThread(SpecialWebview.this::onBackPressed);
        }
    }

    static class PageUrlBridge {
        private Context context;

        public PageUrlBridge(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void setPageUrl(String name, String imageAddress) {

        }
    }
}
