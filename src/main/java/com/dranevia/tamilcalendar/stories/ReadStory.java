/*
 * Shows one story page in a WebView and lets the reader step to neighbouring stories, share them
 * and follow links out of the page. onCreate reads the language flag, the subscription flag and
 * the ad settings, then sets up the title, banner, share button and three JavaScript bridges
 * before calling loadPage. loadPage fills the URL placeholders and installs a WebViewClient that
 * turns tagged links into intents or lets them load, then loads the page. The page calls
 * StoryBridge.setPageUrl to report the previous and next URLs that nextDay and previousDay later
 * pass to loadPage. It calls ShareBridge.setShareText to set what the share button sends.
 */
package com.dranevia.tamilcalendar.stories;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranevia.tamilcalendar.general.ReadGeneral;
import com.dranevia.utils.AppIdProvider;
import com.dranevia.utils.TextConverter;
import com.dranevia.tamilcalendar.AdsDisplay;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.TypefaceCache;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.MyJavaScriptInterface;

public class ReadStory extends BaseActivity {
    WebView webView;
    ProgressDialog progressDialog;
    /**
     * url holds the page to load; loadPage overwrites it with its placeholders already
     * substituted, so the copy saved in onSaveInstanceState is the resolved address.
     */
    String url, networkId = "", screenTitle = "";
    Context context;
    LinearLayout errorContainer;
    Typeface typeface;
    AnalyticsTracker tracker;
    boolean yearlySubscribed;
    View bannerHolder;
    ImageView nextButton, previousButton;
    /**
     * Filled by the page through StoryBridge.setPageUrl; nextDay and previousDay hand them to
     * loadPage.
     */
    String previousUrl, nextUrl;
    AdsDisplay bannerHelper;
    boolean englishView;
    /**
     * Dash-separated pieces of the module ad settings string; the banner helper receives them, and
     * loadPage parses index 2 as an integer, so the string needs at least three pieces.
     */
    String[] dateParts;

    /**
     * Text for the share button, written from page JavaScript by ShareBridge.
     */
    private String shareText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_navigation_webview);

        AppIdProvider appIdProvider = new AppIdProvider();
        networkId = appIdProvider.getNetworkType(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        englishView = preferences.getBoolean("ENGLISH_VIEW", false);

        String canShare = preferences.getString("CAN_WEBVIEW_SHARE_SHOW", "N");
        FloatingActionButton shareButton = findViewById(R.id.webview_share);

        // The share button appears only when the stored flag is "Y" in any case; the default "N"
        // hides it.
        if(canShare.equalsIgnoreCase("Y"))
            shareButton.setVisibility(View.VISIBLE);
        else shareButton.setVisibility(View.GONE);


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to the promo URL when the page never set share text, so the share
                // sheet always gets a non-empty string.
                shareText = (shareText == null || shareText.isEmpty())?getString(R.string.app_promo_url):shareText;
                startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareText));
            }
        });

        TextView titleView = findViewById(R.id.section_title);
        if (!englishView) {
            typeface = TypefaceCache.getTypeface("fonts/Bamini.ttf", this);

            titleView.setTypeface(typeface, Typeface.BOLD);
            titleView.setText(R.string.stories);
        }
        else
            titleView.setText(R.string.stories_en);


        // Restoring the ad settings into CalendarApp here must happen before they are read back
        // further down to build dateParts.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            CalendarApp.setModuleAdsDisplaySettings(savedInstanceState.getString("statusArray"));
            screenTitle = savedInstanceState.getString("screenTitle");
        } else {
            url = getIntent().getStringExtra("url");
            screenTitle = getIntent().getStringExtra("screenTitle");
        }

        SharedPreferences sPref = this.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        yearlySubscribed = sPref.getBoolean("YEARLY_SUBSCRIPTION", false);
        nextButton = findViewById(R.id.next);
        previousButton = findViewById(R.id.previous);
        tracker = new AnalyticsTracker(ReadStory.this);
        context = this;
        String date = CalendarApp.getModuleAdsDisplaySettings();
        dateParts = date.split("-");
        bannerHolder = findViewById(R.id.bannerholder);

        bannerHelper = new AdsDisplay(this);
        // Subscribers never see the banner; its holder is hidden instead.
        if (!yearlySubscribed && dateParts != null) {
            bannerHelper.showBannerIfEnabled(bannerHolder, dateParts);
        } else
            bannerHolder.setVisibility(View.GONE);

        // A title passed with the intent replaces the generic stories heading; in the non-English
        // view it goes through TextConverter to match the Bamini typeface set above.
        if(screenTitle != null && !screenTitle.isEmpty()) {
            if(!englishView)
                titleView.setText(TextConverter.convert(screenTitle));
            else titleView.setText(screenTitle);
        }

        webView = findViewById(R.id.webViewID);
        webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts can reach three bridge objects under the names webPages, story and content;
        // the story page uses story.setPageUrl and content.setShareText.
        webView.addJavascriptInterface(new MyJavaScriptInterface(this),
                "webPages");

        webView.addJavascriptInterface(new StoryBridge(this),
                "story");

        webView.addJavascriptInterface(new ShareBridge(this),
                "content");

        errorContainer = findViewById(R.id.errorcontainer);

        loadPage();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("screenTitle", screenTitle);
        outState.putString("url", url);
        outState.putString("statusArray", CalendarApp.getModuleAdsDisplaySettings());
    }

    public void loadPage() {
        // A dialog is created only when none exists; onPageFinished dismisses it and clears the
        // field, so each later loadPage for the next or previous story shows a fresh one.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(ReadStory.this, android.app.AlertDialog.THEME_HOLO_LIGHT);

            progressDialog.setMessage("Loading...");
            progressDialog.show();
            progressDialog.setCancelable(true);
        }

        // A new client is installed on every load; it reads tracker, englishView and typeface from
        // the activity when each callback fires.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The tag is removed and %23 is turned back into #, so "page%23part#share" becomes
                // "page#part", which is sent as plain text.
                if (url.contains("#share")) {
                    url = url.replace("#share", "");
                    url = url.replace("%23", "#");
                    tracker.logCustomEvent("STORIES", "button_press", "SHARE_STORIES", 0);

                    startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url));
                    return true;
                }
                // Opens the address outside the WebView; there is no return here, so control runs
                // on through the later checks and normally ends at return true.
                if (url.contains("#blank")) {
                    url = url.replace("#blank", "");
                    tracker.logCustomEvent("STORIES", "link_click", url, 0);
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    ReadGeneral.startActivitySafely(ReadStory.this, intent);
                }
                if (url.contains("#store")) {
                    String packageName = url.replace("#store", "");
                    packageName = packageName.replace("https://", "");
                    packageName = packageName.replace("http://", "");
                    packageName = packageName.replace("/", "");
                    url = packageName;
                    tracker.logCustomEvent("STORIES", "link_click", packageName, 0);
                    ReadGeneral.startActivitySafely(ReadStory.this, new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packageName)));
                }
                if (url.contains("#self")) {
                    String uri = url.replace("#self", "");
                    tracker.logCustomEvent("STORIES", "link_click", uri, 0);
                    return false;
                }
                // Same as #blank but logs no analytics event.
                if (url.contains("#inappblank")) {
                    url = url.replace("#inappblank", "");

                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    ReadGeneral.startActivitySafely(ReadStory.this, intent);
                }
                if (url.contains("#inappself")) {
                    String uri = url.replace("#inappself", "");
                    return false;
                }
                // Any link without a recognised tag is swallowed.
                return true;
            }

            @Override
            public void onLoadResource(WebView webView, String url) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The catch also covers a progressDialog that is already null because an earlier
                // page finished first.
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Any load error swaps the WebView for the error panel; loadPage swaps them back
                // on the next attempt.
                webView.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                TextView errorMessage = ReadStory.this.findViewById(R.id.errortextview);
                if (!englishView) {
                    errorMessage.setTypeface(typeface);
                    errorMessage.setText(R.string.network_problem);
                }
                else errorMessage.setText(R.string.network_problem_en);
            }
        });

        // Fill in the placeholders of the page URL
        url = url.replace("[V]", String.valueOf(CalendarApp.getAppVersionCode()));
        // [DT] becomes the current time in milliseconds; because url is overwritten, placeholders
        // are filled only the first time a given address passes through here.
        url = url.replace("[DT]", String.valueOf(System.currentTimeMillis()));
        url = url.replace("[NW]", networkId);
        if (!englishView) {

            url = url.replace("[LANG]", "tm");
        } else {
            url = url.replace("[LANG]", "en");
        }

        webView.setVisibility(View.VISIBLE);
        errorContainer.setVisibility(View.GONE);
        webView.loadUrl(url);
        if (!yearlySubscribed) {
            // Interstitials are requested only for non-subscribers whose third settings field
            // parses to 1 or 2; a non-numeric field throws NumberFormatException here.
            if ((Integer.parseInt(dateParts[2]) == 1) || (Integer.parseInt(dateParts[2]) == 2)) {
                LoadModuleInterstitialAd();
            }
        }
    }

    public void finishWebView(View v) {
        if (!yearlySubscribed) {
            // Both exit paths give the banner helper the same dateParts before finishing, so it
            // can hide the banner when flagged.
            bannerHelper.hideBannerIfFlagged(dateParts);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (!yearlySubscribed) {
            bannerHelper.hideBannerIfFlagged(dateParts);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left attached to the window
        // being torn down.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroy();
    }

    /**
     * Loads whatever next URL the page last reported through StoryBridge.
     */
    public void nextDay(View v) {
        url = nextUrl;
        loadPage();
    }

    public void previousDay(View v) {
        url = previousUrl;
        loadPage();
    }

    class StoryBridge {
        private Context mContext;

        public StoryBridge(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void setPageUrl(String previous, String next) {
            previousUrl = previous;
            nextUrl = next;

            ReadStory.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty URL hides the arrow with INVISIBLE rather than GONE, which keeps
                    // its layout slot so the other arrow does not shift.
                    if (previousUrl.isEmpty())
                        previousButton.setVisibility(View.INVISIBLE);
                    else
                        previousButton.setVisibility(View.VISIBLE);

                    if (nextUrl.isEmpty())
                        nextButton.setVisibility(View.INVISIBLE);
                    else nextButton.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public class ShareBridge {
        Context mContext;

        ShareBridge(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void setShareText(String share) {
            // Null or empty text from the page resets to the promo URL; the click handler applies
            // the same rule in case this method is never called.
            shareText = (share == null || share.isEmpty())?getString(R.string.app_promo_url):share;
        }
    }
}
