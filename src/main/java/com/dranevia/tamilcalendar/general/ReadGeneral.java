/*
 * Activity that shows a web page in a WebView, taking the URL from the launching intent or from
 * saved state, filling its bracketed placeholders in loadPage and routing link clicks by tags such
 * as #share, #store and #self. The page talks back through JavaScript bridges: PageUrlBridge
 * supplies previous and next URLs that nextDay and previousDay load, and ContentBridge sets the
 * share text and can close the screen. For users without the subscription or donation flag, banner
 * and interstitial ads are driven by the dash-separated settings string from CalendarApp.
 */
package com.dranevia.tamilcalendar.general;

import android.annotation.SuppressLint;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class ReadGeneral extends BaseActivity{

    /**
     * Field used for the session key in loadPage; in onCreate a local variable also named
     * settings, holding WebSettings, shadows it once the field has been assigned.
     */
    UserInfoProvider settings;
    /**
     * Holds a URL template from the intent or saved state; loadPage rewrites it in place, so after
     * the first load it no longer contains placeholders.
     */
    String currentUrl;
    /**
     * previousUrl and nextUrl stay null until the page calls setPageUrl through the pariharam
     * bridge; nextDay and previousDay copy them into currentUrl.
     */
    String previousUrl;
    String nextUrl;
    WebView webView;
    ImageView nextButton,previousButton;
    Context context;
    Typeface tamilTypeface;
    ProgressDialog loadingDialog;
    LinearLayout errorContainer;
    boolean isPremium,englishView;
    /**
     * Result of splitting CalendarApp's ad settings on dashes; loadPage parses index 2 as an
     * integer, so the string needs at least three parts with a numeric third one.
     */
    String[] dateParts;
    View bannerHolder;
     AnalyticsTracker analytics;
    AdsDisplay adManager;
    /**
     * Written from page script through ContentBridge.setShareText and read by the floating share
     * button.
     */
    private String shareText;
    private OfflineWebResources resourceHandler;

    /**
     * A null or empty shareText falls back to the app_promo_url string, and the fallback is stored
     * back so later taps reuse it.
     */
    private void shareApp(View v)
    {
        shareText = shareText==null || shareText.isEmpty()? getString(R.string.app_promo_url) : shareText;
                Intent intent =  new Intent(android.content.Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, shareText);

                // startActivitySafely swallows a missing target app, so a device with no app for
                // sharing text just does nothing.
                startActivitySafely(this,intent);


    }

    /**
     * Each call installs a fresh WebViewClient, fills placeholders into currentUrl and loads it;
     * the progress dialog is created only when the field is null, and onPageFinished clears the
     * field after dismissing it so the next load shows a new one.
     */
    public void loadPage(){
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            loadingDialog.setMessage("Loading...");
            loadingDialog.show();
            loadingDialog.setCancelable(true);
        }

        webView.setWebViewClient( new WebViewClient(){

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            // If this callback runs while the dialog field is already null, the resulting
            // exception is caught and logged.
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();

                        loadingDialog = null;
                    }
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }

            // On a load error the WebView is hidden and the error panel shown; loadPage reverses
            // this on its next call. The Tamil text needs tamilTypeface, which onCreate sets only
            // when englishView is false, matching this branch.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                webView.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                TextView textView = findViewById(R.id.errortextview);
                if (!englishView) {
                    textView.setTypeface(tamilTypeface);
                    textView.setText(R.string.network_problem);
                } else {
                    textView.setText(R.string.network_problem_en);
                }
            }

            // resourceHandler gets first chance at every request; a non-null response replaces the
            // network load, otherwise the default handling applies.
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                WebResourceResponse resolved = resourceHandler.interceptRequest(url);
                return resolved != null ? resolved : super.shouldInterceptRequest(view, url);
            }

            // Returning true keeps the WebView from loading the URL and false lets it load the URL
            // it was given; the stripped url variable only feeds logging and intents. The checks
            // are separate ifs, so #blank and #store fall through to the later checks and, with no
            // other tag, end at return true.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("#share")) {
                    url = url.replace("#share", "");
                    // Shared links may carry an encoded hash: page%23top#share becomes page#top
                    // before being shared as plain text.
                    url = url.replace("%23","#");

                    analytics.logCustomEvent("GENERAL_EEE", "general_action", "SHARE_VASTHU_SASTHIRAM", 0);

                    Intent intent = new Intent(android.content.Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, url);

                    startActivitySafely(ReadGeneral.this,intent);

                    return true;
                }

                 if (url.contains("#blank")) {
                    url = url.replace("#blank", "");

                    analytics.logCustomEvent("GENERAL_EEE","general_link_click",url,0);

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivitySafely(ReadGeneral.this,intent);

                }
                if (url.contains("#store")) {
                    url = url.replace("#store", "");
                    // Removing the scheme and every slash leaves a package id: a tagged URL whose
                    // host is a.b.c opens store details for a.b.c, while path segments would be
                    // joined onto it.
                    url = url.replace("https://", "");
                    url = url.replace("http://", "");
                    url = url.replace("/", "");

                    analytics.logCustomEvent("GENERAL_EEE","general_link_click",url,0);
                    startActivitySafely(ReadGeneral.this, new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://details?id=" + url)));


                }

                // #self and #inappself are the only tags that let the WebView navigate; #self also
                // logs the click.
                if (url.contains("#self")) {
                    url = url.replace("#self", "");

                    analytics.logCustomEvent("GENERAL_EEE","general_link_click",url,0);

                    return false;
                }
                if (url.contains("#inappblank")) {
                    url = url.replace("#inappblank", "");

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivitySafely(ReadGeneral.this,intent);

                }
                if (url.contains("#inappself")) {
                    url = url.replace("#inappself", "");

                     return false;
                }

                // Untagged links are swallowed: nothing opens and the WebView stays on the current
                // page.
                return true;
            }
        });

        // Each token is distinct, so the order of replacements does not matter; [DT] inserts the
        // current time in milliseconds, making every load differ, including loads of nextUrl or
        // previousUrl, and [NW] is simply removed.
        currentUrl = currentUrl.replace("[V]",String.valueOf(CalendarApp.getAppVersionCode()));
        currentUrl = currentUrl.replace("[DT]",String.valueOf(System.currentTimeMillis()));
        currentUrl = currentUrl.replace("[NW]","");
        currentUrl = currentUrl.replace("[APILEVEL]",String.valueOf(Build.VERSION.SDK_INT));
        currentUrl = currentUrl.replace("[SKEY]",String.valueOf(settings.generateSessionKey()));

        if(!englishView) {

            currentUrl = currentUrl.replace("[LANG]","tm");
        }else
        {
            currentUrl = currentUrl.replace("[LANG]","en");
        }

        webView.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
        // Views are reset before loading so that a page which failed earlier becomes visible
        // again.
        webView.loadUrl(currentUrl);

        if(!isPremium){

            // Only a third settings part of 1 or 2 triggers the interstitial: for a-b-2 the parts
            // are a, b and 2 and the ad loads, while a-b-0 loads none.
            if(dateParts != null && (Integer.parseInt(dateParts[2]) == 1 || Integer.parseInt(dateParts[2]) == 2)) {

                LoadModuleInterstitialAd();

            }
        }
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new LocaleHelper(this).applyLocale(getResources().getConfiguration());

        setContentView(R.layout.common_navigation_webview);

        resourceHandler = new OfflineWebResources(this);

         SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ReadGeneral.this);
         englishView = sharedPreferences.getBoolean("ENGLISH_VIEW", false);

        this.settings  = new UserInfoProvider(this) ;

        // The share button shows only when CAN_WEBVIEW_SHARE_SHOW equals Y, ignoring case; the
        // default N hides it.
        String shareFeature = sharedPreferences.getString("CAN_WEBVIEW_SHARE_SHOW","N");

        FloatingActionButton shareButton = findViewById(R.id.webview_share);

        if( shareFeature.equalsIgnoreCase("Y"))
        {
            shareButton.setVisibility(View.VISIBLE);
        }else
        {
            shareButton.setVisibility(View.GONE);
        }

        shareButton.setOnClickListener((View v) ->{

            shareApp(v);
        });

        TextView sectionTitle = findViewById(R.id.section_title);
        if(!englishView) {
            tamilTypeface = TypefaceCache.getTypeface("fonts/Bamini.ttf",this);
            sectionTitle.setTypeface(tamilTypeface, Typeface.BOLD);
            sectionTitle.setText(getResources().getString(!englishView?R.string.otc_eee :R.string.otc_eee_en));
        }else
        {
            sectionTitle.setText(getResources().getString(!englishView?R.string.otc_eee :R.string.otc_eee_en));
        }

        // On recreation the saved URL already has its placeholders filled from the earlier load,
        // and the ad settings are put back into CalendarApp before dateParts reads them below.
        if (savedInstanceState != null ) {
            currentUrl = savedInstanceState.getString("url");
            CalendarApp.setModuleAdsDisplaySettings(savedInstanceState.getString("statusArray"));

        }else
        {
            Intent intent = getIntent();
            currentUrl = intent.getStringExtra("url");
        }

        // Premium is true if either YEARLY_SUBSCRIPTION or IS_DONATED is set in this separate
        // preferences file, not in the default preferences read above.
        SharedPreferences prefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);

        isPremium = prefs.getBoolean("YEARLY_SUBSCRIPTION", false);
        if(!isPremium){
            isPremium = prefs.getBoolean("IS_DONATED", false);
        }

        nextButton = findViewById(R.id.next);
        previousButton = findViewById(R.id.previous);
        analytics = new AnalyticsTracker(this);
        context =this;

        dateParts = CalendarApp.getModuleAdsDisplaySettings().split("-");

        bannerHolder = findViewById(R.id.bannerholder);

        adManager = new AdsDisplay(this);

        // Premium users never get a banner; the same flag also gates the interstitial in loadPage
        // and hideBannerIfFlagged on exit.
        if(!isPremium && dateParts != null) {
            adManager.showBannerIfEnabled(bannerHolder,dateParts);
        }else
        {
            bannerHolder.setVisibility(View.GONE);
        }


        webView = findViewById(R.id.webViewID);
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the three bridges below, which page script reaches as
        // webPages, pariharam and content.
        settings.setJavaScriptEnabled(true);
        // Add javascript interface
        webView.addJavascriptInterface(new MyJavaScriptInterface(this), "webPages");
        webView.addJavascriptInterface(new PageUrlBridge(this), "pariharam");
        webView.addJavascriptInterface(new ContentBridge(this), "content");
        webView.getSettings().setDomStorageEnabled(true);
        errorContainer = findViewById(R.id.errorcontainer);
        // Must come last, because loadPage uses webView, errorContainer, settings, analytics,
        // dateParts and resourceHandler, all assigned above.
        loadPage();
    }

    /**
     * finishWebView and onBackPressed share the same exit steps: non-premium users get
     * hideBannerIfFlagged with the current dateParts, then the activity finishes.
     */
    public void finishWebView(View view)
    {
        if(!isPremium){
            adManager.hideBannerIfFlagged(dateParts);
        }

        finish();
    }

    /**
     * nextDay and previousDay depend on setPageUrl having supplied the URLs; loadPage then fills
     * placeholders in the new URL just as for the first one.
     */
    public void nextDay(View view){
        currentUrl = nextUrl;
        loadPage();
    }

    public void previousDay(View view){
        currentUrl = previousUrl;

        loadPage();
    }

    /**
     * The keys url and statusArray must match those read back in onCreate.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", currentUrl);
        outState.putString("statusArray", CalendarApp.getModuleAdsDisplaySettings());

    }

    /**
     * A dialog still showing when the activity is destroyed would leak its window, so it is
     * dismissed first.
     */
    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        if(!isPremium){
            adManager.hideBannerIfFlagged(dateParts);
        }
        finish();
    }

    /**
     * A null intent is ignored, and ActivityNotFoundException, for example for a store link with
     * no store app installed, is logged instead of crashing; other exceptions still propagate.
     */
    public static void startActivitySafely(Context context, @Nullable Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public class ContentBridge {
        Context context;

        ContentBridge(Context c) {
            context = c;
        }

        /**
         * Configures which string the shared button will share. If <code>text</code> is null,
         * falls back to share some predefined promotional text.
         */
        @JavascriptInterface
        public void setShareText(String text) {
            // Runs on a WebView thread, not the UI thread, and only writes the field that shareApp
            // later reads; empty text is treated like null.
            shareText = text == null || text.isEmpty()? getString(R.string.app_promo_url) : text;
                   }

        @JavascriptInterface
        public void close(){
            // close is also called off the UI thread, so onBackPressed, which finishes the
            // activity, is posted to the UI thread.
            ReadGeneral.this.runOnUiThread(ReadGeneral.this::onBackPressed);
        }
    }

    class PageUrlBridge {
        private Context context;

        public PageUrlBridge(Context context) {
            this.context = context;
        }

        /**
         * An empty URL hides the matching button with INVISIBLE, which keeps its layout space, and
         * a non-empty one shows it.
         */
        private void refreshNavButtons() {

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
        public void setPageUrl(String previousPageUrl, String nextPageUrl) {
            previousUrl = previousPageUrl;
            nextUrl = nextPageUrl;
            // The fields are written on the bridge thread, but button visibility must change on
            // the UI thread, so the refresh is posted there.
            runOnUiThread(()->  refreshNavButtons());

        }


    }
}
