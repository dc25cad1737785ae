/*
 * Hosts a web page in a WebView and links it to native login, sharing, favourites, ads and
 * payments. The page address comes from the intent "url" extra, with bracketed placeholders filled
 * from device and user details. onCreate reads the extras or saved state, wires the WebView and
 * its JavaScript bridges, loads the page or shows a retry view, then sets up banner, interstitial
 * and promo ads from the subscription flags. Page script calls the bridge objects, which store
 * share text, ad and analytics values in fields, pass login gates whose results come back through
 * onActivityResult with codes 333, 444 and 999, and start OTC or UPI payments. The favourite icon
 * toggles an archive row for refId, fetching item details from the server when none are cached,
 * and on back the net change since opening is returned as the activity result.
 */
package com.dranevia.tamilcalendar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.LoginGate;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.OtcPaymentActivity;
import com.dranevia.utils.JsonDataMerger;
import com.dranevia.utils.AdTiming;
import com.dranevia.utils.OfflineWebResources;
import com.dranevia.utils.ProgressDialogUtils;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import dev.shreyaspatil.easyupipayment.EasyUpiPayment;

import java.util.HashMap;
import java.util.Map;

import app.model.NotificationBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Generic WebView container used for fetching any kind of web content separately from the app.
public class CommonWebviewActivity extends BasePaymentActivity {

    private LinearLayout adContainer;
    private AdView bannerAdView;

    /**
     * True when either the yearly-subscription or the donation flag is set. It is read in onCreate
     * after the first page load has started, and it gates the banner, the interstitial, the promo
     * banner and the back-press interstitial.
     */
    boolean isSubscribed = false;

    AnalyticsTracker analytics;
    /**
     * 1 when the caller asked for a full-screen ad, the only case in which tryShowInterstitial
     * starts one. adBanner works the same way: 1 loads the AdMob banner, and 0 allows the promo
     * banner in its place.
     */
    int adFullScreen;

    Handler handler = new Handler();
    ImageView favoriteIcon;
    /**
     * canFav and textShare are compared case-insensitively with "Y" to show the favourite icon and
     * the share button.
     */
    String title, canFav;
    /**
     * url holds the address actually loaded, expanded once loadWebPage has run. originalUrl keeps
     * the template that the reload paths expand again.
     */
    String textShare = "N", url;
    String originalUrl;
    /**
     * Notification id used as the archive key; 0 when the extra is absent, in which case
     * updateFavIcon leaves the icon unchanged.
     */
    int refId;
    String module;
    int adBanner;

    WebView webView;
    Typeface typeface;
    boolean isEnglish;

    LinearLayout errorLayout;
    TextView retryButton;
    private OfflineWebResources resourceCache;
    AppDataStore favoriteStore;
    /**
     * False only while a fetchFavDetails request is in flight, so extra taps during it do nothing.
     * pendingFavJson keeps the last item added, so a later re-add needs no network call.
     */
    boolean needsFavLoad = true;
    String pendingFavJson = null;
    /**
     * Archive state of refId when the screen opened, compared by hasFavStateChanged.
     */
    boolean initialFavState;
    UserInfoProvider userInfo;
    /**
     * paymentUrl and productDetails are filled from the UPI request JSON and read back through
     * buildRequestUrl and getExtraParams.
     */
    private String paymentUrl = "";
    private String productDetails = "";
    /**
     * Set by page script through setRazorpayAnalytics; when it is non-empty, the 888 result logs
     * purchase success or failure with it.
     */
    private String analyticsPayload = "";
    /**
     * Set by page script; the share button falls back to the app's default share string while this
     * is null or empty.
     */
    private String shareText;
    /**
     * The page must switch this on through enabledFsAds before a back press can trigger the module
     * interstitial.
     */
    private boolean fsAdsEnabled = false;

    @Override
    protected int getLayoutId() { return R.layout.activity_webview; }

    /**
     * Extra parameters handed to the base class with the payment request; productDetails stays
     * empty until a UPI payment has been started.
     */
    @Override
    protected Map getExtraParams() {
        Map extra = new HashMap<>();
        extra.put("productDetails", productDetails);
        return extra;
    }

    @Override
    protected void onRequestFailed() {
        // Show the connectivity error so the user can retry.
        setErrorView();
    }

    @Override
    protected void onPaymentVerified(JSONObject response) {
        // Loads the server's callbackUrl through loadWebPage; a response without that key is only
        // logged and the current page stays.
        try {
            url = response.getString("callbackUrl");
            loadWebPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void hideLoader() {
        ProgressDialogUtils.dismissProgressDialog();
    }

    @Override
    protected void showLoader() {
        ProgressDialogUtils.showProgressDialog(this, "Loading...");
    }

    @Override
    protected String buildRequestUrl() {
        // Empty until launchUpiPayment has parsed a "url" from the page's payment JSON.
        return paymentUrl;
    }

    public void finishWebView(View view) {
        onBackPressed();
    }

    /**
     * Handles results from the login gates and the OTC payment screen. Each login branch reloads
     * only when the WebView exists and a page url is set, and it expands originalUrl again so the
     * fresh link carries the new email, phone or user id values. Code 333 needs the signed-in flag
     * and the phone gate again, 444 needs only the signed-in flag, and 999 needs only the
     * phone-verified flag written by SetPhone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        // The signed-in flag lives in the app's named preferences, written by SetEmail, while the
        // phone flag below lives in the default preferences.
        boolean isSignedIn = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).getBoolean("IS_SIGNED_IN", false);
        if (requestCode == 333 && resultCode == RESULT_OK && isSignedIn && LoginGate.requirePhoneVerified(this, 333)) {
            if (webView != null) {
                if (!url.isEmpty()) {
                    url = expandPlaceholders(originalUrl);
                    webView.loadUrl(url);
                }
            }
        }

        //for login event from general
        if (requestCode == 444 && resultCode == RESULT_OK && isSignedIn) {
            if (webView != null) {
                if (!url.isEmpty()) {
                    url = expandPlaceholders(originalUrl);
                    webView.loadUrl(url);
                }
            }
        }

        //for login event from premium
        boolean isPhverified = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_otc_phone_no_verified", false);
        if (requestCode == 999 && resultCode == RESULT_OK && isPhverified) {
            if (webView != null) {
                if (!url.isEmpty()) {
                    url = expandPlaceholders(originalUrl);
                    webView.loadUrl(url);
                }
            }
        }

        //for OTC payment response
        if (requestCode == 888 && resultCode == RESULT_OK) {
            // Result 888 comes from launchOtcPayment. Success closes this screen, while any other
            // result code only logs a failure, and only when a payload was set.
            if (!analyticsPayload.isEmpty()) {
                analytics.logOssPurchaseSuccess(analyticsPayload);
            }
            finish();
        } else if (requestCode == 888 && !analyticsPayload.isEmpty()) {
            analytics.logOssPurchaseFailed(analyticsPayload);
        }
    }

    public void onBackPressed() {
        // Cancels the pending 5-second interstitial so it can't fire after the screen is left.
        handler.removeCallbacksAndMessages(null);
        // The module interstitial needs every condition: no subscription, the global content
        // full-screen switch equal to 1, the interval check passing, and the page having enabled
        // it.
        if (!isSubscribed && CalendarApp.getContentFullScreenAds() == 1 && AdTiming.canShowAdByInterval(this, false)) {
            if (fsAdsEnabled) {
                BaseActivity myActivity = new BaseActivity() {};
                myActivity.LoadModuleInterstitialAd();
            }
        }
        // The result must be set before finish so the caller sees whether the favourite changed.
        sendFavResult();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resourceCache = new OfflineWebResources(this);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        isEnglish = sharedPref.getBoolean("ENGLISH_VIEW", false);

        if (!isEnglish) {
            typeface = TypefaceCache.getTypeface("fonts/Bamini.ttf", this);
        }

        // When a page had loaded, the saved url is already expanded, so originalUrl then has no
        // placeholders left and later reloads reuse the earlier values.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            title = savedInstanceState.getString("title");
            adBanner = savedInstanceState.getInt("adBanner");
            adFullScreen = savedInstanceState.getInt("adFS");
            textShare = savedInstanceState.getString("textShare");
            canFav = savedInstanceState.getString("canFav");
            refId = savedInstanceState.getInt("refId");
            module = savedInstanceState.getString("module");
            originalUrl = url;
        } else {
            Bundle bundle = getIntent().getExtras();

            // A missing extras bundle throws here and is only logged, leaving url and the other
            // fields null or zero, so loadWebPage then opens about:blank.
            try {
                url = bundle.getString("url");
                title = bundle.getString("title");
                adBanner = bundle.getInt("adBanner", 0);
                adFullScreen = bundle.getInt("adFS", 0);
                textShare = bundle.getString("textShare");
                canFav = bundle.getString("canFav");
                refId = bundle.getInt("refId", 0);
                module = bundle.getString("module");
                originalUrl = url;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        userInfo = new UserInfoProvider(this);
        analytics = new AnalyticsTracker(this);
        analytics.logUnused("NOTIFICATION_WEBVIEW");

        FloatingActionButton fab = findViewById(R.id.fab);
        favoriteIcon = findViewById(R.id.favourite_icon);

        // Shares the page-provided text or the default string; the fallback chosen here is kept in
        // shareText for later taps.
        fab.setOnClickListener(v -> {
            // share
            shareText = shareText == null || shareText.isEmpty() ? getString(R.string.share_intent_string) : shareText;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.menu_prev_share)));

            try {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "notification_webview_share_btn");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "notification_webview_share_btn");
                analytics.logShare(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        if ("Y".equalsIgnoreCase(textShare)) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }

        try {
            // A null canFav throws here and is caught, leaving the icon as the layout defines it.
            if (canFav.equalsIgnoreCase("Y")) {
                favoriteIcon.setClickable(true);
                favoriteIcon.setVisibility(View.VISIBLE);
                // The listener reads favoriteStore, which is assigned further down in onCreate,
                // before any tap can be delivered.
                favoriteIcon.setOnClickListener(v -> {
                    if (canFav.equalsIgnoreCase("Y")) {
                        favoriteStore.openDatabase();
                        boolean isNotificationPresent = favoriteStore.isNotificationArchived(refId);
                        favoriteStore.closeDatabase();
                        // An archived item is removed at once. Otherwise the item JSON is needed
                        // to add it, taken from pendingFavJson or fetched from the server, whose
                        // reply adds it in handleFavoritesResponse.
                        if (isNotificationPresent) {
                            favoriteStore.openDatabase();
                            favoriteStore.deleteNotificationArchive(refId);
                            favoriteStore.closeDatabase();
                            updateFavIcon();
                        } else {
                            // With nothing cached and a fetch already running, the tap is ignored.
                            if (pendingFavJson == null) {
                                if (needsFavLoad) {
                                    fetchFavDetails();
                                    return;
                                }
                                return;
                            } else {
                                favoriteStore.openDatabase();
                                addFavoriteFromJson(pendingFavJson);
                                favoriteStore.closeDatabase();
                                updateFavIcon();
                            }
                        }
                    }
                });
            } else {
                favoriteIcon.setClickable(false);
                favoriteIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        favoriteStore = new AppDataStore(this, this);
        favoriteStore.openDatabase();
        // Recorded once so that hasFavStateChanged reports only a net change; adding and then
        // removing the item counts as no change.
        initialFavState = favoriteStore.isNotificationArchived(refId);
        favoriteStore.closeDatabase();
        updateFavIcon();

        webView = findViewById(R.id.webView);
        // Cookie acceptance applies to all of the app's WebViews; only the third-party setting is
        // tied to this WebView.
        android.webkit.CookieManager.getInstance().setAcceptCookie(true);
        android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Compatibility mode lets an https page load some http subresources, such as images, that
        // the strict mode would block.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.getSettings().setJavaScriptEnabled(true);
        // Each bridge is reachable from page script under the given name, for example
        // window.payment.startUpiPayment(json). Bridge methods run on a WebView background thread,
        // which is why several of them below use runOnUiThread.
        webView.addJavascriptInterface(new PageReloadBridge(this), "reload");
        webView.addJavascriptInterface(new MyJavaScriptInterface(this), "webPages");
        webView.addJavascriptInterface(new LoginBridge(this), "spaccess");
        webView.addJavascriptInterface(new WebContentBridge(this), "content");
        webView.addJavascriptInterface(new PaymentBridge(this), "payment");
        webView.addJavascriptInterface(new OtcJsInterface(this), "analytics");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Registers the WebView with the Mobile Ads SDK so ads inside the page can work with it.
        MobileAds.registerWebView(webView);

        errorLayout = findViewById(R.id.errorLayout);
        adContainer = findViewById(R.id.adContainer);
        retryButton = findViewById(R.id.btn_retry);
        // Retry reloads only when the network check reports ONLINE; otherwise the error view is
        // shown again.
        retryButton.setOnClickListener(v -> {
            if (NetworkUtils.getNetworkStatus(CommonWebviewActivity.this).equalsIgnoreCase("ONLINE")) {
                loadWebPage();
            } else {
                setErrorView();
            }
        });

        adContainer.setVisibility(View.GONE);

        // Banner is loaded after we know the subscription status.
        if (NetworkUtils.getNetworkStatus(CommonWebviewActivity.this).equalsIgnoreCase("ONLINE")) {
            loadWebPage();
        } else {
            setErrorView();
        }

        // Either a yearly subscription or a donation counts as subscribed.
        SharedPreferences sp = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        isSubscribed = sp.getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!isSubscribed) {
            isSubscribed = sp.getBoolean("IS_DONATED", false);
        }

        TextView resource = findViewById(R.id.txtHeader);
        if (!isEnglish) {
            resource.setTypeface(typeface, Typeface.BOLD);
        }
        resource.setText(title);

        // Subscribers skip both the banner and the interstitial. Non-subscribers get the banner
        // only when adBanner is 1, while the interstitial is always scheduled and checks
        // adFullScreen later.
        if (!isSubscribed) {
            if (adBanner == 1) {
                loadBannerAd();
            }
            scheduleInterstitial();
        } else {
            adContainer.setVisibility(View.GONE);
        }

        LinearLayout promoBannerWrapper = findViewById(R.id.promoBannerWrapper);
        String canShowPromoBanner = sharedPref.getString("CAN_SHOW_PROMO_BANNER", "");
        // The promo banner fills the ad spot only when no AdMob banner was requested, the user
        // isn't subscribed and the stored flag is "Y".
        boolean isEigible = !isSubscribed && adBanner == 0 && canShowPromoBanner.equalsIgnoreCase("Y");
        if (isEigible) {
            promoBannerWrapper.setVisibility(View.VISIBLE);
            ImageView bannerImage = findViewById(R.id.banner_promo);
            // RGB_565 uses two bytes per pixel instead of four, and the image is cached both in
            // memory and on disk.
            DisplayImageOptions option = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
            ImageLoader imageLoader = ImageLoader.getInstance();
            // ImageLoader is a process-wide singleton, so it is given the default configuration
            // only once.
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(CommonWebviewActivity.this));
            }

            // The expected shape is an object whose "pBanner" holds "img" and the promo data; a
            // malformed value is only logged and leaves the banner image empty.
            String promoBannerJson = sharedPref.getString("PROMO_BANNER", "");
            if (promoBannerJson.trim().isEmpty()) {
                promoBannerJson = getResources().getString(R.string.default_promo_banner);
            }
            try {

                JSONObject bannerObject = new JSONObject(promoBannerJson).getJSONObject("pBanner");
                imageLoader.displayImage(bannerObject.getString("img"), bannerImage, option);
                bannerImage.setOnClickListener(v -> {
                    onPromoBannerClicked(bannerObject, v);
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            promoBannerWrapper.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onDestroy() {
        // Destroys the banner to release its resources before the activity goes away.
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // originalUrl isn't saved; onCreate sets it back from url on restore.
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
        outState.putString("title", title);
        outState.putInt("adBanner", adBanner);
        outState.putInt("adFS", adFullScreen);
        outState.putString("textShare", textShare);
        outState.putInt("refId", refId);
        outState.putString("canFav", canFav);
        outState.putString("module", module);
    }

    // Schedules the interstitial ad to load 5 seconds after the page opens.
    public void scheduleInterstitial() {
        // Runs tryShowInterstitial after 5000 ms on the main thread unless a back press removes it
        // first.
        handler.postDelayed(() -> tryShowInterstitial(), 5 * 1000);
    }

    private void tryShowInterstitial() {
        if (adFullScreen == 1) {
            try {
                new BaseActivity() {}.InitiateModuleInterstitialAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clears any callbacks still queued once the attempt is done.
        handler.removeCallbacksAndMessages(null);
    }


    /****
     * Shows the error view in place of the webview.
     */
    public void setErrorView() {
        webView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        TextView errorMessage = findViewById(R.id.txt_page_not_loaded);
        if (!isEnglish) {
            errorMessage.setText(R.string.msg_service_error_ta);
            retryButton.setText(R.string.txt_retry_ta);
        } else {
            errorMessage.setText(R.string.msg_service_error_en);
            retryButton.setText(R.string.txt_retry_en);
        }
    }

    /**
     * Converts the screen width from pixels to dp for an anchored adaptive banner; for example,
     * 1080 px at density 3.0 gives 360 dp.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /*****
     * Loads the banner customized banner ads.
     *****/
    public void loadBannerAd() {

        bannerAdView = new AdView(getApplicationContext());
        bannerAdView.setAdSize(buildAdSize());
        bannerAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAdView.loadAd(adRequest);
        // The container stays hidden until an ad arrives and is hidden again when loading fails.
        bannerAdView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                adContainer.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                // onAdLoaded can fire again when the banner refreshes, and adding a view that
                // already has a parent would throw.
                if (bannerAdView.getParent() == null) {
                    adContainer.addView(bannerAdView, params);
                }
            }
        });
    }


    /*****
     * Loads the webview with the selected url sent in intent extras.
     *****/
    public void loadWebPage() {
        // Shows the WebView and a progress dialog, which onPageFinished dismisses.
        webView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        ProgressDialogUtils.showProgressDialog(this, "Loading...");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                ProgressDialogUtils.dismissProgressDialog();
            }


            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Serves a copy from OfflineWebResources when it has one; otherwise the WebView
                // fetches the resource normally.
                WebResourceResponse cached = resourceCache.interceptRequest(url);
                return cached != null ? cached : super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                {
                    if (url.contains("http") || url.equals("https") || url.contains("market://")) {
                        final Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(marketIntent);
                        } catch (ActivityNotFoundException e) {
                            Log.d("TAG", "Failed to load URL with scheme:" + url);

                        }
                        return true;
                    }
                    return false;
                }

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                String url = String.valueOf(request.getUrl());
                WebResourceResponse cached = resourceCache.interceptRequest(url);
                // On a miss, falls back to the String overload above, which checks the cache again
                // and then defers to the default handling.
                return cached != null ? cached : shouldInterceptRequest(view, request.getUrl().toString());
            }
        });

        // Expansion removes the placeholders, so a second call reuses the first values; the paths
        // that need fresh values expand originalUrl instead.
        url = url == null ? null : expandPlaceholders(url);

        if (url != null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl("about:blank");
        }
    }

    // Replaces the URL placeholders with the current device and user details.
    public String expandPlaceholders(String link) {
        // Replaces each bracketed token with its value and leaves tokens that aren't in the link
        // alone. Email, phone and user name are percent-encoded, with "@" kept in the email, so
        // "a+b@x" becomes "a%2Bb@x". [DT] is the current time in milliseconds, so expansions at
        // different times differ, and values passed through String.valueOf turn a null into the
        // text "null". The link must not be null, and userInfo must already be set.
        return link.replace("[DID]", String.valueOf(userInfo.getDeviceId())).replace("[PID]", String.valueOf(userInfo.getProfessionValue()))
                .replace("[V]", String.valueOf(CalendarApp.getAppVersionCode()))
                .replace("[DT]", String.valueOf(System.currentTimeMillis()))
                .replace("[APILEVEL]", String.valueOf(Build.VERSION.SDK_INT)).replace("[RASI]", String.valueOf(userInfo.getRasiValue()))
                .replace("[STAR]", String.valueOf(userInfo.getStarValue())).replace("[TS]", String.valueOf(userInfo.getTimeStamp()))
                .replace("[EMAIL]", Uri.encode(String.valueOf(userInfo.getUserEmail()), "@")).replace("[PHONE]", Uri.encode(String.valueOf(userInfo.getUserPhone())))
                .replace("[UNAME]", Uri.encode(String.valueOf(userInfo.getUserName()))).replace("[UID]", String.valueOf(userInfo.getUserId()))
                .replace("[LOGINNAVSOURCE]", String.valueOf(userInfo.getLoginNavSource())).replace("[NAVSOURCE]", String.valueOf(userInfo.getNavSource()))
                .replace("[SKEY]", String.valueOf(userInfo.generateSessionKey())).replace("[UAID]", String.valueOf(userInfo.getUaid()))
                .replace("[OS]", "android").replace("[UID]", String.valueOf(userInfo.getUserId())).replace("[ISPREMIUM]", userInfo.getPremiumStatus())
                .replace("[LANG]", userInfo.getLanguageCode());
    }

    //for updating the icon
    public void updateFavIcon() {
        // With refId 0 no item is tracked, so the icon keeps its layout image.
        if (refId != 0) {
            favoriteStore.openDatabase();
            boolean fav = favoriteStore.isNotificationArchived(refId);
            favoriteIcon.setImageResource(fav ? R.drawable.ic_favorite_24dp : R.drawable.ic_favorite_border_24dp);
            favoriteStore.closeDatabase();
        }
    }

    private void onPromoBannerClicked(JSONObject bannerObject, View v) {
        // Passes the whole pBanner object; handlePromo reads its "promoData" key.
        handlePromo(bannerObject.toString());
    }

    //add favorite item to the store
    public void addFavoriteFromJson(String arrayJson) {
        // The caller must have opened favoriteStore. The item JSON needs integer "refId" and
        // "vCode" keys, and the full JSON is kept as the payload; for example,
        // {"refId":12,"vCode":3} stores a row keyed 12. Insert runs only when
        // syncNotificationArchive returns false. pendingFavJson is set before parsing, so it keeps
        // the text even when parsing fails and is only logged.
        pendingFavJson = arrayJson;
        try {
            final NotificationBean favorite = new NotificationBean();
            JSONObject item = new JSONObject(arrayJson);
            favorite.setPayload(item.toString());
            favorite.setRefId(item.getInt("refId"));
            favorite.setVersionCode(item.getInt("vCode"));
            if (favoriteStore != null) {
                if (!favoriteStore.syncNotificationArchive(favorite)) {
                    favoriteStore.insertNotificationArchive(favorite);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //send the updated favorite status to previous activity
    public void sendFavResult() {
        // The result code is always RESULT_OK; the caller reads "favStateChanged" and "refId".
        Intent intent = new Intent();
        intent.putExtra("favStateChanged", hasFavStateChanged());
        intent.putExtra("refId", refId);
        setResult(RESULT_OK, intent);
    }


    /**
     * Exposed as "spaccess". Its action methods run the page's JSON through handlePaymentAction
     * only after the login gates pass, and each gate's request code matches a branch in
     * onActivityResult.
     */
    public class LoginBridge {

        Context mContext;

        LoginBridge(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void setShareText(String data) {
            // Code 333 ties the login result to the branch that rechecks both sign-in and phone
            // verification.
            if (LoginGate.requireSignedIn(CommonWebviewActivity.this, 333)) {
                if (LoginGate.requirePhoneVerified(CommonWebviewActivity.this, 333)) {
                    handlePaymentAction(data);
                } else {
                    showToast("Please verify phone to continue...");
                }
            } else {
                showToast("Please Login to continue...");
            }
        }

        @JavascriptInterface
        public void GLogin(String data) {
            // 444 needs only sign-in, while PLogin's 999 needs only a verified phone.
            if (LoginGate.requireSignedIn(CommonWebviewActivity.this, 444)) {
                handlePaymentAction(data);
            } else {
                showToast("Please Login to continue...");
            }
        }

        @JavascriptInterface
        public void PLogin(String data) {
            if (LoginGate.requirePhoneVerified(CommonWebviewActivity.this, 999)) {
                handlePaymentAction(data);
            } else {
                showToast("Please Login to continue...");
            }
        }

        @JavascriptInterface
        public String getEmailLoginStatus() {
            // Both status getters return the stored email or phone itself rather than a boolean.
            return userInfo.getUserEmail();
        }

        @JavascriptInterface
        public String getPhLoginStatus() {
            return userInfo.getUserPhone();
        }


        /**
         * Both values must be non-empty; then the email, the name and the signed-in flag go into
         * the named preferences that onActivityResult reads.
         */
        @JavascriptInterface
        public void SetEmail(String uEmail, String uName) {
            try {
                if (uEmail != null && !uEmail.isEmpty()) {
                    if (uName != null && !uName.isEmpty()) {
                        SharedPreferences sharedPreferences = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
                        sharedPreferences.edit().putString("USER_EMAIL", uEmail.trim()).apply();
                        sharedPreferences.edit().putString("USER_NAME", uName.trim()).apply();
                        sharedPreferences.edit().putBoolean("IS_SIGNED_IN", true).apply();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Stores the phone and sets the verified flag in the default preferences, which the 999
         * branch of onActivityResult reads.
         */
        @JavascriptInterface
        public void SetPhone(String uPhone) {
            try {
                if (uPhone != null && !uPhone.isEmpty()) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(CommonWebviewActivity.this);
                    sharedPreferences.edit().putBoolean("is_otc_phone_no_verified", true).apply();
                    sharedPreferences.edit().putString("user_phone", uPhone).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String getDeviceId() {
            return userInfo.getDeviceId();
        }
    }


    /**
     * Exposed as "reload"; both methods post the page load to the UI thread because bridge calls
     * arrive on a background thread.
     */
    public class PageReloadBridge {

        Context mContext;

        PageReloadBridge(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void ReloadPage() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        // Skips the reload when no page url is set, and expands originalUrl again
                        // so time and session values are fresh.
                        if (!url.isEmpty()) {
                            url = expandPlaceholders(originalUrl);
                            webView.loadUrl(url);
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void loadNewPage(String newUrl) {
            // A page may switch only to a link whose host matches the OTC base url or the url this
            // screen was started with, as isOwnPage decides; empty or hostless links are ignored.
            String host = newUrl == null || newUrl.isEmpty() ? null : Uri.parse(newUrl).getHost();
            String startUrl = getIntent().getStringExtra("url");
            if (host == null || !(isOwnPage(newUrl, new UrlProvider(mContext).getUrlForKey("OTC"))
                    || startUrl != null && isOwnPage(newUrl, startUrl))) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        if (newUrl != null && !newUrl.isEmpty()) {
                            // The new link becomes the template for later reloads.
                            originalUrl = newUrl;
                            url = expandPlaceholders(originalUrl);
                            webView.loadUrl(url);
                        }
                    }
                }
            });
        }
    }

    // The same host as ownUrl, over https or the scheme ownUrl itself uses (never plain http in
    // place of https, as a page bridge's filled-in link carries the user's details).
    public static boolean isOwnPage(String url, String ownUrl) {
        Uri link = Uri.parse(url);
        Uri own = Uri.parse(ownUrl);
        // For example, an https link on host H passes against an http own url on H, while an http
        // link on H fails against an https own url. Different hosts fail, and so does a link with
        // no host or no scheme.
        return link.getHost() != null && link.getHost().equals(own.getHost())
                && ("https".equals(link.getScheme()) || link.getScheme() != null && link.getScheme().equals(own.getScheme()));
    }

    /**
     * Exposed as "content"; it stores the share text and the interstitial switch in activity
     * fields and can close the screen.
     */
    public class WebContentBridge {

        Context mContext;

        WebContentBridge(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void setShareText(String data) {
            // A share event is logged as soon as the page sets the text, before the user taps
            // share.
            shareText = data == null || data.isEmpty() ? getString(R.string.share_intent_string) : data;
            try {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "notification_webview_share_btn");
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "notification_webview_share_btn");
                analytics.logShare(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void enabledFsAds(boolean enabled) {
            fsAdsEnabled = enabled;
        }

        @JavascriptInterface
        public void close() {
            // Closes through onBackPressed so the favourite result and the back-press ad logic
            // still run.
            runOnUiThread(CommonWebviewActivity.this::onBackPressed);
        }
    }

    /**
     * Exposed as "payment". startRazorpayPG opens OtcPaymentActivity with request code 888, and
     * startUpiPayment starts a UPI app through EasyUpiPayment, which reports its status callbacks
     * to this activity.
     */
    public class PaymentBridge {

        Context mContext;

        PaymentBridge(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void setRazorpayAnalytics(String data) {
            analyticsPayload = data;
        }

        @JavascriptInterface
        public void startRazorpayPG(String data) {
            try {
                runOnUiThread(() -> launchOtcPayment(data));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void startUpiPayment(String data) {
            try {
                runOnUiThread(() -> launchUpiPayment(data));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The raw JSON string is passed unparsed under "value", and the result returns with
         * request code 888.
         */
        private void launchOtcPayment(String data) {
            try {
                Intent i = new Intent(CommonWebviewActivity.this, OtcPaymentActivity.class);
                Bundle pumpBundle = new Bundle();
                pumpBundle.putString("value", data);
                i.putExtras(pumpBundle);
                startActivityForResult(i, 888);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void launchUpiPayment(String data) {
            try {
                // Every key read with getString must be present, or the payment isn't started and
                // the error is only logged; productDetails is optional and defaults to empty.
                JSONObject response = new JSONObject(data);
                // Stored before the payment starts so buildRequestUrl has a target afterwards.
                paymentUrl = response.getString("url");
                productDetails = response.optString("productDetails");

                EasyUpiPayment easyUpiPayment = new EasyUpiPayment.Builder(CommonWebviewActivity.this)
                        .with(parseUpiApp(response.getString("appName")))
                        .setPayeeVpa(response.getString("payeeVpa"))
                        .setPayeeName(response.getString("payeeName"))
                        .setTransactionId(response.getString("transactionId"))
                        .setTransactionRefId(response.getString("transactionRefId"))
                        .setPayeeMerchantCode(response.getString("payeeMerchantCode"))
                        .setDescription(response.getString("description"))
                        .setAmount(response.getString("amount"))
                        .build();

                easyUpiPayment.setPaymentStatusListener(CommonWebviewActivity.this);
                easyUpiPayment.startPayment();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Expects {"promoData":{"actionType":…,"data":{…}}} and hands PromoFunction the action type
     * plus the data object as text.
     */
    public void handlePromo(String data) {
        try {
            JSONObject promotionObject = new JSONObject(data).getJSONObject("promoData");
            PromoFunction promoFunc = new PromoFunction();
            promoFunc.setPromotion(promotionObject.getString("actionType"), promotionObject.getJSONObject("data").toString(), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the page's action JSON. When "appendData" holds a JSON string with "en" and "tm"
     * objects, the one matching the current language is merged into the data through
     * JsonDataMerger; the English view picks "en". Action types "N0" and "NA-S" do nothing, and
     * other types run through PromoFunction. Missing keys are only logged.
     */
    public void handlePaymentAction(String arrayJson) {
        try {
            JSONObject object = new JSONObject(arrayJson);
            if (object.has("appendData")) {
                JSONObject appendObject = new JSONObject(object.getString("appendData"));
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(CommonWebviewActivity.this);
                // Read fresh from the preferences here rather than taken from the field.
                boolean isEnglish = pref.getBoolean("ENGLISH_VIEW", false);
                String dataJson = JsonDataMerger.mergeIntoData(object.toString(), appendObject.getJSONObject(isEnglish ? "en" : "tm"));
                object = new JSONObject(dataJson);
            }
            String acType = object.getString("actionType");
            String data = object.getString("data");
            //for doing nothing
            if (acType.equalsIgnoreCase("N0") || acType.equalsIgnoreCase("NA-S")) {
                //do nothing
            } else {
                PromoFunction promoFunc = new PromoFunction();
                promoFunc.setPromotion(acType, data, CommonWebviewActivity.this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    //do fav toast
    public void showFavToast() {
        // Shows the language-matched "no favourite" message when the server returns nothing or the
        // request fails.
        Toast.makeText(CommonWebviewActivity.this, getResources().getText(isEnglish ? R.string.msg_no_favorite : R.string.msg_no_favorite_ta), Toast.LENGTH_SHORT).show();
    }


    //Get the details of favorite items
    private void fetchFavDetails() {
        // Blocks further fetches until the reply or the error handler resets the flag.
        this.needsFavLoad = false;
        ProgressDialogUtils.showProgressDialog(this, "Loading...");
        UrlProvider provider = new UrlProvider(this);
        // getParams sends the appDetails JSON, refId and module as form fields.
        String url = provider.getUrlForKey("OTC") + "/apps/api/get_fav_details.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> handleFavoritesResponse((String) response),
                error -> onFavoritesError(error)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("appDetails", userInfo.getAppInfoJson());
                params.put("refId", String.valueOf(refId));
                params.put("module", module);
                return params;
            }
        };

        VolleyManager.getInstance(this).addRequestWithTag(postRequest, "INSTANT_CALL");
    }

    private void handleFavoritesResponse(String response) {
        // Both the reply and the error path clear the dialog and re-enable fetching.
        ProgressDialogUtils.dismissProgressDialog();
        needsFavLoad = true;
        if (response != null) {
            try {
                // Expects {"list":[…]}. Each entry is added, so pendingFavJson ends up holding the
                // last one, and an empty list only shows the toast.
                JSONArray array = new JSONObject(response).getJSONArray("list");
                int length = array.length();
                if (length != 0) {
                    favoriteStore.openDatabase();
                    for (int i = 0; i < length; i++) {
                        addFavoriteFromJson(array.getJSONObject(i).toString());
                    }
                    favoriteStore.closeDatabase();
                    needsFavLoad = true;
                    updateFavIcon();
                    analytics.logCustomEvent("NOTIFICATION_LIST", "notifi_action", "FAV_BTN", 0L);
                } else {
                    showFavToast();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showFavToast();
        }
    }

    private void onFavoritesError(VolleyError volleyError) {
        ProgressDialogUtils.dismissProgressDialog();
        needsFavLoad = true;
        showFavToast();
    }

    //To check whether fav is added or removed
    public boolean hasFavStateChanged() {
        // Compares the current archive state of refId with the state recorded when the screen
        // opened.
        favoriteStore.openDatabase();
        boolean favState = favoriteStore.isNotificationArchived(refId);
        favoriteStore.closeDatabase();
        return favState != initialFavState;
    }

}
