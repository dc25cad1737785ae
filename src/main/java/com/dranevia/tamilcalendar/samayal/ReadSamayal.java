/*
 * Shows one recipe page in a WebView. It fills placeholders in the launch URL, routes marked links
 * to sharing, external apps or the store, and lets page script drive previous/next navigation and
 * closing. onCreate reads the language and subscription flags, restores or receives the URL and
 * title, decides the banner and registers three JavaScript bridges before calling loadPage. Page
 * script reports the neighbouring URLs through the samayal bridge, which shows or hides the arrow
 * buttons; nextDay and previousDay copy those URLs into url and call loadPage again. Each load
 * overwrites the url field with its filled form, so state saved afterwards holds concrete values
 * rather than placeholders.
 */
package com.dranevia.tamilcalendar.samayal;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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

import com.dranevia.tamilcalendar.general.ReadGeneral;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.LocaleHelper;
import com.dranevia.utils.OfflineWebResources;
import com.dranevia.utils.TextConverter;

import com.dranevia.tamilcalendar.AdsDisplay;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.TypefaceCache;
import com.dranevia.tamilcalendar.MyJavaScriptInterface;
import com.dranevia.tamilcalendar.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ReadSamayal extends BaseActivity {
    WebView webView;
    private OfflineWebResources assetLoader;
    String url;
    Typeface typeface;
    boolean subscribed;
    Context context;
    /**
     * Ad settings string split on '-'; loadPage reads index 2, and the banner helpers receive the
     * whole array.
     */
    String[] statusArray;
    /**
     * loadPage creates this only when it is null, and onPageFinished dismisses and nulls it, so
     * each load after a finished one shows a fresh dialog.
     */
    ProgressDialog progressDialog;
    LinearLayout errorContainer;
    ImageView previousButton, nextButton;
    String screenTitle = "";
    View bannerHolder;
    AdsDisplay bannerHelper;
    /**
     * Set by page script through SamayalScriptBridge.setPageUrl. An empty string hides the
     * matching arrow, and nextDay or previousDay load the value as it is.
     */
    String previousUrl, nextUrl;
    AnalyticsTracker analyticsTracker;
    /**
     * Text for the floating share button, set by page script through ContentBridge or defaulted to
     * the promo string on the first click.
     */
    private String shareText;
    boolean englishView;
    UserInfoProvider apiKeyProvider;

    /**
     * Falls back to the promo URL string when no page has supplied text, and stores that fallback
     * so later clicks reuse it.
     */
    private void shareApp(View view) {
        shareText = (shareText != null && !shareText.isEmpty()) ? shareText : getString(R.string.app_promo_url);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(sharingIntent);
    }

    /**
     * Exposed to page script as 'content'. JavascriptInterface methods run off the UI thread, so
     * close posts onBackPressed to the UI thread.
     */
    public class ContentBridge {
        Context mContext;
        ContentBridge(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public void close() {
            runOnUiThread(ReadSamayal.this::onBackPressed);
        }
        @JavascriptInterface
        public void setShareText(String sText) {
            // Null or empty text resets to the promo string instead of keeping the previous page's
            // text.
            shareText = (sText == null || sText.isEmpty()) ? getString(R.string.app_promo_url) : sText;
        }
    }

    /**
     * Exposed to page script as 'samayal' so the page can report the neighbouring recipe URLs.
     */
    class SamayalScriptBridge {
        private Context mContext;

        public SamayalScriptBridge(Context context) {
            mContext = context;
        }

        /**
         * INVISIBLE rather than GONE keeps each arrow's space, so the other arrow does not shift.
         * Both URLs must be non-null strings by the time this runs.
         */
        private void updateNavigationButtons(){
            if(previousUrl.isEmpty())
            {
                previousButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                previousButton.setVisibility(View.VISIBLE);
            }
            if(nextUrl.isEmpty())
            {
                nextButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                nextButton.setVisibility(View.VISIBLE);
            }
        }

        @JavascriptInterface
        public void setPageUrl(String prevVal, String nextVal) {
            previousUrl = prevVal;
            nextUrl = nextVal;
            runOnUiThread(() ->
                    updateNavigationButtons()
            );
        }
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LocaleHelper(this).applyLocale(getResources().getConfiguration());
        this.setContentView(R.layout.common_navigation_webview);
        assetLoader = new OfflineWebResources(this);
        apiKeyProvider = new UserInfoProvider(this);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        englishView = prefs.getBoolean("ENGLISH_VIEW",false);
        // The share button shows only when the stored flag equals 'Y' in any case; the default 'N'
        // hides it.
        String canShowShare =  prefs.getString("CAN_WEBVIEW_SHARE_SHOW","N");
        FloatingActionButton shareBtn = findViewById(R.id.webview_share);
        if(canShowShare.equalsIgnoreCase("Y")){
            shareBtn.setVisibility(View.VISIBLE);
        }
        else{
            shareBtn.setVisibility(View.GONE);
        }
        shareBtn.setOnClickListener(this::shareApp);
        TextView sectionTitle = findViewById(R.id.section_title);
        // The Tamil view loads the Bamini font here. loadPage reuses the same typeface for the
        // error text, and it stays null in the English view.
        if(!englishView) {
            typeface = TypefaceCache.getTypeface("fonts/Bamini.ttf", this);
            sectionTitle.setTypeface(typeface, Typeface.BOLD);
            sectionTitle.setText(R.string.samayal_title);
        }
        else{
            sectionTitle.setText(R.string.samayal_title_en);
        }
        // After recreation the URL, title and ad settings come from the saved bundle. The saved
        // URL was already filled by an earlier loadPage, so it reloads with the old timestamp and
        // session key.
        if(savedInstanceState!=null){
            url = savedInstanceState.getString("url");
            CalendarApp.setModuleAdsDisplaySettings(savedInstanceState.getString("statusArray"));
            screenTitle = savedInstanceState.getString("screenTitle");
        }
        else {
            url = getIntent().getStringExtra("url");
            screenTitle = getIntent().getStringExtra("screenTitle");
        }
        SharedPreferences sPrefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs",Context.MODE_PRIVATE);
        // Either a yearly subscription or a donation counts as subscribed, which turns off banners
        // and interstitials here.
        subscribed = sPrefs.getBoolean("YEARLY_SUBSCRIPTION",false);
        if(!subscribed){
            subscribed = sPrefs.getBoolean("IS_DONATED",false);
        }
        nextButton = findViewById(R.id.next);
        previousButton = findViewById(R.id.previous);
        analyticsTracker = new AnalyticsTracker(this);
        context = this;
        statusArray = CalendarApp.getModuleAdsDisplaySettings().split("-");
        bannerHolder = findViewById(R.id.bannerholder);
        bannerHelper = new AdsDisplay(this);
        // Subscribers get no banner; for everyone else AdsDisplay decides from the split settings.
        if(subscribed || statusArray==null){
            bannerHolder.setVisibility(View.GONE);
        }
        else {
            bannerHelper.showBannerIfEnabled(bannerHolder,statusArray);
        }
        // A title passed in replaces the default section title. In the Tamil view it is converted
        // through TextConverter so it suits the Bamini font.
        if(screenTitle!=null && !screenTitle.isEmpty()){
            if(!englishView) {
                sectionTitle.setText(TextConverter.convert(screenTitle));
            }
            else{
                sectionTitle.setText(screenTitle);
            }
        }
        webView = findViewById(R.id.webViewID);
        webView.getSettings().setJavaScriptEnabled(true);
        // Three bridge objects are registered under the names page script calls: webPages, samayal
        // and content. DOM storage is enabled so pages can use Web Storage.
        webView.addJavascriptInterface(new MyJavaScriptInterface(this), "webPages");
        webView.addJavascriptInterface(new SamayalScriptBridge(this), "samayal");
        webView.addJavascriptInterface(new ContentBridge(this), "content");
        webView.getSettings().setDomStorageEnabled(true);
        errorContainer = findViewById(R.id.errorcontainer);
        // errorContainer must be looked up before loadPage, because loadPage toggles it.
        loadPage();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("screenTitle",screenTitle);
        outState.putString("url",url);
        outState.putString("statusArray",CalendarApp.getModuleAdsDisplaySettings());
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroy();
    }

    public void loadPage( ){
        // A dialog is shown only if none exists, so a reload started while one is still visible
        // reuses it.
        if(progressDialog == null)
        {
            progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            progressDialog.setCancelable(true);
        }
        // A new client is built on every load. It reads the activity's fields, not anything
        // captured per load.
        WebViewClient  webClient = new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                try{
                    // The dialog is cleared after dismissal so the next loadPage creates another
                    // one; exceptions here are only logged.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception exception){
                    exception.printStackTrace();
                }
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webView.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                TextView errorText = findViewById(R.id.errortextview);
                if(!englishView) {
                    errorText.setTypeface(typeface);
                    errorText.setText(R.string.network_problem);
                }
                else{
                    errorText.setText(R.string.network_problem_en);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse resp = assetLoader.interceptRequest(url);
                if (resp == null){
                    return super.shouldInterceptRequest(view, url);
                }
                return resp;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.contains("#share")){
                    String shareUrl = url.replace("#share","");
                    shareUrl = shareUrl.replace("%23","#");
                    analyticsTracker.logCustomEvent("SAMAYAL", "samayal_action", "SHARE_SAMAYAL", 0);
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                    startActivity(sharingIntent);
                }
                else {
                    // '#blank' opens the link outside the WebView and still falls through to the
                    // remaining checks.
                    if (url.contains("#blank")) {
                        url = url.replace("#blank", "");
                        analyticsTracker.logCustomEvent("SAMAYAL", "samayal_link_click", url, 0);
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        ReadGeneral.startActivitySafely(ReadSamayal.this, i);
                    }
                    if (url.contains("#store")) {
                        url = url.replace("#store", "");
                        url = url.replace("https://", "");
                        url = url.replace("http://", "");
                        url = url.replace("/", "");
                        analyticsTracker.logCustomEvent("SAMAYAL", "samayal_link_click", url, 0);
                        ReadGeneral.startActivitySafely(ReadSamayal.this, new Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse("market://details?id=" + url)));
                    }
                    // Returning false lets the WebView load the request itself. The stripped
                    // string only goes into the analytics event, because changing the parameter
                    // does not change the request.
                    if (url.contains("#self")) {
                        url = url.replace("#self", "");
                        analyticsTracker.logCustomEvent("SAMAYAL", "samayal_link_click", url, 0);
                        return false;
                    }
                    // Same as '#blank' but without an analytics event.
                    if (url.contains("#inappblank")) {
                        url = url.replace("#inappblank", "");
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        ReadGeneral.startActivitySafely(ReadSamayal.this, i);
                    }
                    if (url.contains("#inappself")) {
                        url = url.replace("#inappself", "");
                        return false;
                    }
                }
                // Any URL not handed back with false is consumed here, so unmarked links do not
                // navigate inside the WebView.
                return true;
            }
        };
        webView.setWebViewClient(webClient);
        // Fill in the URL placeholders
        url = url.replace("[V]",String.valueOf(CalendarApp.getAppVersionCode()));
        // Together with the [V] line above: [V] becomes the app version code, [DT] the current
        // millis, [NW] is removed, [APILEVEL] becomes the SDK level, [SKEY] a fresh session key
        // and [LANG] 'tm' or 'en'. Once replaced, the placeholders are gone from url, so reloading
        // the same url keeps the first values.
        url = url.replace("[DT]",String.valueOf(System.currentTimeMillis()));
        url = url.replace("[NW]","");
        url = url.replace("[APILEVEL]",String.valueOf(Build.VERSION.SDK_INT));
        url = url.replace("[SKEY]",String.valueOf(apiKeyProvider.generateSessionKey()));
        if(!englishView) {
            url = url.replace("[LANG]", "tm");
        }
        else{
            url = url.replace("[LANG]", "en");
        }
        // Makes the WebView visible again in case a previous load showed the error panel.
        webView.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
        webView.loadUrl(url);
        // Unsubscribed users get a module interstitial when the third ad setting is 1 or 2. This
        // runs on every load, including next and previous.
        if(!subscribed && (Integer.parseInt(statusArray[2])==1 || Integer.parseInt(statusArray[2])==2))
            LoadModuleInterstitialAd();
    }

    /**
     * Before leaving, unsubscribed users let AdsDisplay hide the banner according to the settings.
     */
    public void finishWebView(View v) {
        if(!subscribed)
        {
            bannerHelper.hideBannerIfFlagged(statusArray);
        }
        finish();
    }

    /**
     * Loads whatever neighbour URL page script last reported; the arrow stays hidden while that
     * URL is empty.
     */
    public void nextDay(View v){
        url = nextUrl;
        loadPage();
    }

    public void previousDay(View v){
        url = previousUrl;
        loadPage();
    }

    @Override
    public void onBackPressed(){
        if(!subscribed)
        {
            bannerHelper.hideBannerIfFlagged(statusArray);
        }
        finish();
    }
}
