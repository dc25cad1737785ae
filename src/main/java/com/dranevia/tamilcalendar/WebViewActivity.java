/*
 * Shows a server page for one chosen date in a WebView, with controls to step a day back or
 * forward, jump to today or pick a date. Each navigation method changes selectedDate, copies it
 * into year, month and day, toggles the reset and today icons, and calls loadPage. loadPage builds
 * the URL from those fields and refreshes the date label. The WebViewClient set in loadPage serves
 * some requests from OfflineWebResources, opens web and market links in other apps, swaps in an
 * error layout on failure and dismisses the loading dialog. Banner and interstitial ads depend on
 * the subscription flags and on adConfig.
 */
package com.dranevia.tamilcalendar;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.OfflineWebResources;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

public class WebViewActivity extends BaseActivity {
    private Context appContext;
    private AdsDisplay adsDisplay;
    private View adContainer;
    /**
     * The "IOT" entry split on "-". It stays null for subscribers or when no ad pages are
     * available, which turns off both ad helpers below. Part 1 equal to 1 enables interstitials,
     * and part 2 picks when one is loaded: 1 on entry, 2 on exit.
     */
    private String[] adConfig = null;
    private LinearLayout errorLayout;
    UserInfoProvider deviceInfo;
    private String languageCode;
    private OfflineWebResources assetInterceptor;
    private TextView dateLabel;
    private ImageView todayIcon;
    private ImageView resetIcon;
    private ImageView navIcon;
    private ProgressDialog loadingDialog;
    private UrlProvider serverConfig;
    private int day;
    private int month;
    private int year;
    /**
     * Counts finished loads that closed the dialog; only its change from 0 to 1 matters, so window
     * insets are applied once.
     */
    private int loadCount = 0;
    private AnalyticsTracker screenLogger;
    private WebView webView;
    private boolean isSubscribed;
    private int versionCode;
    /**
     * Captured once when the activity is created; selectedDate starts as a copy of it and holds
     * the date the user moves through.
     */
    private final Calendar today = Calendar.getInstance();
    private final Calendar selectedDate = (Calendar) today.clone();

    /**
     * Both checks need adConfig to have at least three numeric parts. With part 1 "1" and part 2
     * "1" the ad is initiated and then loaded here; with part 2 "2" it is only initiated here and
     * later loaded by loadInterstitialOnExit.
     */
    private void showInterstitialIfNeeded() {
        if (adConfig != null) {
            if (Integer.parseInt(this.adConfig[1]) == 1) {
                InitiateModuleInterstitialAd();
            }
            if (Integer.parseInt(this.adConfig[1]) == 1 && Integer.parseInt(this.adConfig[2]) == 1) {
                LoadModuleInterstitialAd();
            }
        }
    }

    private void loadInterstitialOnExit() {
        if (adConfig != null && Integer.parseInt(this.adConfig[1]) == 1 && Integer.parseInt(this.adConfig[2]) == 2) {
            LoadModuleInterstitialAd();
        }
    }

    /**
     * set(year, month, day) keeps the existing time of day; the picker's month is 0-based like
     * Calendar's.
     */
    private void onDateSet(DatePickerDialog dialog, DialogInterface dialogInterface, int which) {
        int myday = dialog.getDatePicker().getDayOfMonth();
        int mymonth = dialog.getDatePicker().getMonth();
        int myyear = dialog.getDatePicker().getYear();
        this.selectedDate.set(myyear, mymonth, myday);
        updateDateAndUi();
    }

    private static void onDateCancel(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * Both strings use the same unpadded year-month-day form with 0-based months, so they are
     * equal only when the chosen day is today, and then the reset and today icons are hidden.
     * nextDay and previousDay repeat these steps after moving the date.
     */
    private void updateDateAndUi() {
        String onlyCurrentDate = this.today.get(Calendar.YEAR) + "-" + this.today.get(Calendar.MONTH) + "-" + this.today.get(Calendar.DATE);
        String onlyReferredDate = this.selectedDate.get(Calendar.YEAR) + "-" + this.selectedDate.get(Calendar.MONTH) + "-" + this.selectedDate.get(Calendar.DATE);
        this.year = this.selectedDate.get(Calendar.YEAR);
        this.month = this.selectedDate.get(Calendar.MONTH);
        this.day = this.selectedDate.get(Calendar.DAY_OF_MONTH);
        if (onlyCurrentDate.equals(onlyReferredDate)) {
            this.resetIcon.setVisibility(ImageView.INVISIBLE);
            this.todayIcon.setVisibility(ImageView.INVISIBLE);
        } else {
            this.resetIcon.setVisibility(ImageView.VISIBLE);
            this.todayIcon.setVisibility(ImageView.VISIBLE);
        }
        loadPage();
    }

    /**
     * The day is padded to two digits, so 7 becomes "07", and the 0-based month picks a month-name
     * string, giving the name, a space and the day. A month outside 0 to 11 leaves the label
     * unchanged.
     */
    private void updateDateLabel() {
        this.dateLabel = findViewById(R.id.displayDate);
        String myday = Integer.toString(this.day);
        if (myday.length() == 1) {
            myday = "0" + myday;
        }
        Resources vResources = appContext.getResources();
        if (this.month == 0)
            this.dateLabel.setText(vResources.getString(R.string.iot_month_january) + " " + myday);
        else if (this.month == 1)
            this.dateLabel.setText(vResources.getString(R.string.iot_month_february) + " " + myday);
        else if (this.month == 2)
            this.dateLabel.setText(vResources.getString(R.string.iot_month_march) + " " + myday);
        else if (this.month == 3)
            this.dateLabel.setText(vResources.getString(R.string.iot_month_april) + " " + myday);
        else if (this.month == 4)
            this.dateLabel.setText(vResources.getString(R.string.iot_month_may) + " " + myday);
        else if (this.month == 5)
            this.dateLabel.setText(vResources.getString(R.string.iot_month_june) + " " + myday);
        else if (this.month == 6)
            this.dateLabel.setText(vResources.getString(R.string.iot_month_july) + " " + myday);
        else if (this.month == 7)
            this.dateLabel.setText(vResources.getString(R.string.iot_month_august) + " " + myday);
        else if (this.month == 8)
            this.dateLabel.setText(vResources.getString(R.string.iot_month_september) + " " + myday);
        else if (this.month == 9)
            this.dateLabel.setText(vResources.getString(R.string.iot_month_october) + " " + myday);
        else if (this.month == 10)
            this.dateLabel.setText(vResources.getString(R.string.iot_month_november) + " " + myday);
        else if (this.month == 11)
            this.dateLabel.setText(vResources.getString(R.string.iot_month_december) + " " + myday);
    }

    /**
     * A loading dialog is created only when none exists. onPageFinished sets it back to null, so
     * each later load shows a new one. Every call also asks the base class for an interstitial and
     * installs a fresh WebViewClient before loading.
     */
    public void loadPage() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
            loadingDialog.setMessage("Loading...");
            loadingDialog.show();
            loadingDialog.setCancelable(true);
        }
        LoadModuleInterstitialAd();
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Replaces the page with the error layout and sets its retry text.
                getWebView(WebViewActivity.this).setVisibility(WebView.GONE);
                getErrorLayout(WebViewActivity.this).setVisibility(WebView.VISIBLE);
                TextView titleView = findViewById(R.id.retryutxt);
                titleView.setText("cq;fs; ,iza ,izg;ig rupghu;f;fTk;");
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Returns the locally built response when the interceptor has one; otherwise super
                // returns null and the WebView fetches from the network.
                WebResourceResponse response = getAssetInterceptor(WebViewActivity.this).interceptRequest(url);
                return response != null ? response : super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("http") || url.equals("https") || url.contains("market://")) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        Log.d("TAG", "Failed to load URL with scheme:" + url);
                    }
                    return true;
                }
                return false;
            }

            public void onLoadResource(WebView view, String url) {

            }


            public void onPageFinished(WebView view, String url) {
                try {
                    // Only a load that closes a showing dialog counts; a load that finishes with
                    // no dialog changes nothing. Clearing the field lets loadPage create a new
                    // dialog next time.
                    if (getLoadingDialog(WebViewActivity.this) != null && getLoadingDialog(WebViewActivity.this).isShowing()) {
                        getLoadingDialog(WebViewActivity.this).dismiss();
                        setLoadingDialog(WebViewActivity.this, null);
                        if (getLoadCount(WebViewActivity.this) == 0) {
                            ActivityHelper.applyWindowInsets(WebViewActivity.this);
                            setLoadCount(WebViewActivity.this, getLoadCount(WebViewActivity.this) + 1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Calendar months are 0-based, so one is added: 7 March 2025 gives dt=2025_3_7, with no
        // zero padding. The query also carries the version code, language, API level, session key,
        // email, install id, device and player ids, timestamp and premium status.
        webView.loadUrl( this.serverConfig.getUrlForKey("IOT") + "/apps/webview/iot/index.php?dt=" + this.year+"_"+(month+1)+"_"+this.day+ "&v=" + this.versionCode + "&nw=&lang=" + this.languageCode + "&apiLevel=" + Build.VERSION.SDK_INT + "&sKey=" + this.deviceInfo.generateSessionKey() + "&email=" + getUserEmail() + "&installId=" + getInstallId() + "&dId=" + this.deviceInfo.getDeviceId() + "&pId=" + this.deviceInfo.getPlayerId() + "&ts=" + this.deviceInfo.getTimeStamp() + "&isPremium=" + this.deviceInfo.getPremiumStatus());
        // Uses the same year, month and day fields as the URL, after the load has started.
        updateDateLabel();
    }

    /**
     * Defaults to "0" when no install id is stored; getUserEmail defaults to an empty string,
     * which leaves email= empty in the URL.
     */
    public String getInstallId() { return getSharedPreferences("com.dranevia.otc.gcm", MODE_PRIVATE).getString("app_InstallId", "0"); }

    public String getUserEmail() { return getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE).getString("USER_EMAIL", ""); }

    /**
     * Same exit path as onBackPressed: the exit interstitial is requested, then the banner is
     * hidden when flagged, then the activity finishes.
     */
    public void finishWebView(View view) {
        if(!isSubscribed) {
            loadInterstitialOnExit();
            adsDisplay.hideBannerIfFlagged(adConfig);
        }
        finish();
    }

    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }

    /**
     * Only year, month and date are copied, so the time of day stays as it was; the date
     * comparison ignores it.
     */
    public void gotodaydate(View view) {
        this.selectedDate.set(Calendar.YEAR, this.today.get(Calendar.YEAR));
        this.selectedDate.set(Calendar.MONTH, this.today.get(Calendar.MONTH));
        this.selectedDate.set(Calendar.DATE, this.today.get(Calendar.DATE));
        updateDateAndUi();
    }

    public void nextDay(View view) {
        // add rolls over month and year boundaries: 31 January plus one day gives 1 February,
        // which is month 1.
        this.selectedDate.add(Calendar.DATE, 1);
        String onlyCurrentDate = this.today.get(Calendar.YEAR) + "-" + this.today.get(Calendar.MONTH) + "-" + this.today.get(Calendar.DATE);
        String onlyReferredDate = this.selectedDate.get(Calendar.YEAR) + "-" + this.selectedDate.get(Calendar.MONTH) + "-" + this.selectedDate.get(Calendar.DATE);
        this.year = this.selectedDate.get(Calendar.YEAR);
        this.month = this.selectedDate.get(Calendar.MONTH);
        this.day = this.selectedDate.get(Calendar.DAY_OF_MONTH);
        if (onlyCurrentDate.equals(onlyReferredDate)) {
            this.resetIcon.setVisibility(ImageView.INVISIBLE);
            this.todayIcon.setVisibility(ImageView.INVISIBLE);
        } else {
            this.resetIcon.setVisibility(ImageView.VISIBLE);
            this.todayIcon.setVisibility(ImageView.VISIBLE);
        }
        loadPage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1 shows the banner again for non-subscribers, under the same
        // adConfig.
        if(requestCode == 1) {
            if(!isSubscribed) {
                adsDisplay.showBannerIfEnabled(adContainer, adConfig);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(!isSubscribed) {
            loadInterstitialOnExit();
            adsDisplay.hideBannerIfFlagged(adConfig);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontScaleHelper fContext = new FontScaleHelper(this);
        fContext.applyFontScale(getResources().getConfiguration());
        setContentView(R.layout.iot_online_main);
        this.assetInterceptor = new OfflineWebResources(this);
        this.todayIcon = findViewById(R.id.icondate2);
        this.todayIcon.setVisibility(ImageView.INVISIBLE);
        this.screenLogger = new AnalyticsTracker(this);
        this.deviceInfo = new UserInfoProvider(this);
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ENGLISH_VIEW", false)) {
            this.languageCode = "en";
        } else {
            this.languageCode = "tm";
        }
        this.serverConfig = new UrlProvider(this);
        SharedPreferences sh1 = getSharedPreferences("com.dranevia.tamilcalendar.prefs", 0);
        isSubscribed = sh1.getBoolean("YEARLY_SUBSCRIPTION", false);
        // Falls back to IS_DONATED, read through preferences rather than sh1, only when there is
        // no yearly subscription.
        if(!isSubscribed)
            isSubscribed = preferences.getBoolean("IS_DONATED", false);
        ArrayList<HashMap<String, String>> homePage = CalendarApp.getExplicitFSAdsPages();
        adContainer = findViewById(R.id.largebaneradview);
        // adsDisplay is always created here, so the exit paths can use it. Ads need a
        // non-subscriber and a non-null page list, and requireNonNull throws if the first page has
        // no "IOT" entry.
        adsDisplay = new AdsDisplay(this);
        if(!isSubscribed && homePage != null) {
            adConfig = Objects.requireNonNull(homePage.get(0).get("IOT")).split("-");
            adsDisplay.showBannerIfEnabled(adContainer, adConfig);
            showInterstitialIfNeeded();
        }else{
            adContainer.setVisibility(View.GONE);
        }
        this.screenLogger.logUnused("ORUTHAVAGAL_ONLINE");
        this.appContext = this;
        try {
            // If the package lookup fails, versionCode stays 0 and is sent as v=0.
            this.versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.resetIcon = findViewById(R.id.icondateref);
        this.navIcon = findViewById(R.id.iot_next_day);
        this.errorLayout = findViewById(R.id.Error_Message);
        this.webView = findViewById(R.id.wpages);
        // Cookies, including third-party ones, are accepted for this WebView.
        CookieManager vCookieManager = CookieManager.getInstance();
        vCookieManager.setAcceptCookie(true);
        vCookieManager.setAcceptThirdPartyCookies(webView, true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.setAcceptFileSchemeCookies(true);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Scripts in the page can call MyJavaScriptInterface under the name webPages.
        this.webView.addJavascriptInterface(new MyJavaScriptInterface(this), "webPages");
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Registers the WebView with the Mobile Ads SDK.
        MobileAds.registerWebView(this.webView);
        // loadPage reads these fields, so they must be set before the first load; selectedDate
        // already equals today.
        this.year = this.today.get(Calendar.YEAR);
        this.month = this.today.get(Calendar.MONTH);
        this.day = this.today.get(Calendar.DAY_OF_MONTH);
        loadPage();
    }

    public void onPause() { super.onPause(); }

    public void onResume() { super.onResume(); }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a fixed marker string is saved.
        outState.putString("IOT", "IOT");
    }

    public void previousDay(View view) {
        // Subtracting a day rolls back across month and year starts, for example 1 March 2025
        // minus one gives 28 February.
        this.selectedDate.add(Calendar.DATE, -1);
        String onlyCurrentDate = this.today.get(Calendar.YEAR) + "-" + this.today.get(Calendar.MONTH) + "-" + this.today.get(Calendar.DATE);
        String onlyReferredDate = this.selectedDate.get(Calendar.YEAR) + "-" + this.selectedDate.get(Calendar.MONTH) + "-" + this.selectedDate.get(Calendar.DATE);
        this.year = this.selectedDate.get(Calendar.YEAR);
        this.month = this.selectedDate.get(Calendar.MONTH);
        this.day = this.selectedDate.get(Calendar.DAY_OF_MONTH);
        if (onlyCurrentDate.equals(onlyReferredDate)) {
            this.resetIcon.setVisibility(ImageView.INVISIBLE);
            this.todayIcon.setVisibility(ImageView.INVISIBLE);
        } else {
            this.resetIcon.setVisibility(ImageView.VISIBLE);
            this.todayIcon.setVisibility(ImageView.VISIBLE);
        }
        loadPage();
    }

    public void setDateFunction(View view) {
        // No date listener is passed; the OK button set below reads the picker directly. The max
        // date of now keeps future days out of the picker.
        final DatePickerDialog datepickerdialog = new DatePickerDialog(this, null, this.selectedDate.get(Calendar.YEAR), this.selectedDate.get(Calendar.MONTH), this.selectedDate.get(Calendar.DAY_OF_MONTH));
        datepickerdialog.setCancelable(true);
        datepickerdialog.setCanceledOnTouchOutside(true);
        datepickerdialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        datepickerdialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDateSet(datepickerdialog, dialog, which);
            }
        });

        datepickerdialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDateCancel(dialog, which);
            }
        });
        datepickerdialog.show();
    }

    /**
     * The anonymous WebViewClient in loadPage reads and writes the activity's fields through these
     * static accessors.
     */
    static int getLoadCount(WebViewActivity activity) {
        return activity.loadCount;
    }
    static LinearLayout getErrorLayout(WebViewActivity activity) {
        return activity.errorLayout;
    }
    static OfflineWebResources getAssetInterceptor(WebViewActivity activity) {
        return activity.assetInterceptor;
    }
    static ProgressDialog getLoadingDialog(WebViewActivity activity) {
        return activity.loadingDialog;
    }
    static WebView getWebView(WebViewActivity activity) {
        return activity.webView;
    }
    static void setLoadCount(WebViewActivity activity, int i) {
        activity.loadCount = i;
    }
    static void setLoadingDialog(WebViewActivity activity, ProgressDialog progressDialog) {
        activity.loadingDialog = progressDialog;
    }
}
