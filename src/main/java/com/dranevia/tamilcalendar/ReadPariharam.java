/*
 * Activity that shows pariharam pages in a WebView with previous and next arrows, a share button
 * and ads for non-premium users. onCreate picks the language and restores the page URL from saved
 * state or the launching intent. It then decides premium status, sets up the banner, registers
 * three JavaScript bridges and calls loadPage. loadPage installs a WebViewClient that routes URLs
 * by markers such as #share, #blank, #store and #self, fills placeholders in currentUrl and loads
 * it. Pages report their neighbours through the pariharam bridge; nextDay and previousDay copy the
 * matching URL into currentUrl and call loadPage again.
 */
package com.dranevia.tamilcalendar;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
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

import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.general.ReadGeneral;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.OfflineWebResources;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.jetbrains.annotations.NotNull;

/** @noinspection ExtractMethodRecommender*/
public class ReadPariharam extends BaseActivity {

	String currentUrl;
	boolean isEnglish;
	boolean isPremium;
	LinearLayout errorContainer;
	WebView webView;
	ImageView nextButton,previousButton;
	View bannerHolder;
	ProgressDialog progressDialog;
	Context context;
	String previousUrl;
	String nextUrl;
	String[] bannerNames;
	Typeface typeface;
	AdsDisplay adHelper;
	private OfflineWebResources shareHelper;
	/**
	 * Share text set by the page through the content bridge. shareApp falls back to the promo URL
	 * string when it is null or empty.
	 */
	private String shareText;
	UserInfoProvider appPrefs;
	AnalyticsTracker analyticsTracker;

	/**
	 * Exposed to page JavaScript as content. JavascriptInterface methods run on a WebView
	 * background thread, so close posts onBackPressed to the UI thread instead of calling it
	 * directly.
	 */
	public class ContentBridge {
		Context mContext;

		ContentBridge(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		@SuppressWarnings("unused")
		public void close() {
			ReadPariharam.this.runOnUiThread(ReadPariharam.this::onBackPressed);
		}

		@JavascriptInterface
		@SuppressWarnings("unused")
		public void setShareText(String text) {
			// A null or empty string from the page resets the share text to the promo URL.
			shareText = (text != null && !text.isEmpty())
					? text
					: getString(R.string.app_promo_url);		}
	}

	/**
	 * Exposed to page JavaScript as pariharam; the page calls setPageUrl to tell the activity
	 * which pages come before and after the current one.
	 */
	class PageUrlBridge {
		private final Context context;

		public PageUrlBridge(Context context) {
			this.context = context;
		}

		/**
		 * Each arrow is made invisible, not gone, when its URL is empty, so the layout keeps its
		 * place. The page must pass empty strings, not null, for a missing neighbour, because
		 * isEmpty is called on both values.
		 */
		private void updateNavButtons() {

			if(previousUrl.isEmpty())
			{
				previousButton.setVisibility(View.INVISIBLE);
			}
			else{
				previousButton.setVisibility(View.VISIBLE);
			}
			if(nextUrl.isEmpty())
			{
				nextButton.setVisibility(View.INVISIBLE);
			}
			else{
				nextButton.setVisibility(View.VISIBLE);
			}
		}
		@JavascriptInterface
		public void setPageUrl(String prevUrl,String nextUrl) {

			// The fields are written on the bridge thread, and the button update is posted to the
			// UI thread, which is the only thread allowed to change views.
			previousUrl = prevUrl;
			ReadPariharam.this.nextUrl = nextUrl;
			ReadPariharam.this.runOnUiThread(this::updateNavButtons);

		}

	}

	@SuppressLint({"SetJavaScriptEnabled", "RestrictedApi"})
	@SuppressWarnings("ExtractMethodRecommender")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Configuration conf = getResources().getConfiguration();
		new com.dranevia.utils.LocaleHelper(this).applyLocale(conf);
		setContentView(R.layout.common_navigation_webview);
		shareHelper = new OfflineWebResources(this);
		appPrefs = new UserInfoProvider(this);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		isEnglish = settings.getBoolean("ENGLISH_VIEW", false);
		// The share button shows only when CAN_WEBVIEW_SHARE_SHOW is Y, ignoring case; the default
		// N hides it.
		String canShare = settings.getString("CAN_WEBVIEW_SHARE_SHOW", "N");
		FloatingActionButton shareButton = findViewById(R.id.webview_share);
		if(canShare.equalsIgnoreCase("Y"))
		{
			shareButton.setVisibility(View.VISIBLE);
		}
		else{
			shareButton.setVisibility(View.GONE);
		}
		shareButton.setOnClickListener(this::shareApp);
		TextView titleTextView = findViewById(R.id.section_title);
		// In the Tamil view the title uses the Bamini font from TypefaceCache. loadPage reuses the
		// same typeface for the error text, and only in this view, since it stays unset in
		// English.
		if (!isEnglish){
			typeface = TypefaceCache.getTypeface("fonts/Bamini.ttf", this);
			titleTextView.setTypeface(typeface, Typeface.BOLD);
			titleTextView.setText(R.string.pariharam);
		}
		else
			titleTextView.setText(R.string.pariharam_en);
		// On recreation the URL and the module ad settings string saved in onSaveInstanceState are
		// restored. The ad settings are put back into CalendarApp before bannerNames is read from
		// it below.
		if (savedInstanceState != null) {
			currentUrl = savedInstanceState.getString("url");
			CalendarApp.setModuleAdsDisplaySettings(savedInstanceState.getString("statusArray"));
		} else {
    		Intent intent = getIntent();
            currentUrl = intent.getStringExtra("url");
		}
    	// Subscribed or donated users see no ads
		SharedPreferences prefs = this.getSharedPreferences("com.dranevia.tamilcalendar.prefs", 0);
		// Either a yearly subscription or a donation marks the user premium. The donation flag is
		// read only when the subscription flag is false.
		isPremium = prefs.getBoolean("YEARLY_SUBSCRIPTION", false);
		if(!isPremium)
			isPremium = prefs.getBoolean("IS_DONATED", false);
		nextButton = findViewById(R.id.next);
		previousButton = findViewById(R.id.previous);
		analyticsTracker = new AnalyticsTracker(this);
		context = this;
		// The module ad settings are split on dashes. The third field later decides in loadPage
		// whether an interstitial is requested.
		bannerNames = CalendarApp.getModuleAdsDisplaySettings().split("-");
	    bannerHolder = findViewById(R.id.bannerholder);
		adHelper = new AdsDisplay(this);
		if(!isPremium && bannerNames != null)
			adHelper.showBannerIfEnabled(bannerHolder,bannerNames);
		else
			bannerHolder.setVisibility(View.GONE);
		webView = findViewById(R.id.webViewID);
    	webView.getSettings().setJavaScriptEnabled(true);
    	// All three bridges are registered before the first loadUrl, because new interfaces become
    	// visible to page scripts only on the next page load.
    	webView.addJavascriptInterface(new MyJavaScriptInterface(this), "webPages");
		webView.addJavascriptInterface(new PageUrlBridge(this), "pariharam");
		webView.addJavascriptInterface(new ContentBridge(this), "content");
    	webView.getSettings().setDomStorageEnabled(true);
		errorContainer = findViewById(R.id.errorcontainer);
    	loadPage();
	}

	private void shareApp(View view) {
		shareText = shareText == null || shareText.isEmpty()
				? getString(R.string.app_promo_url)
				: shareText;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		startActivity(shareIntent);
	}

	public void loadPage()
	{
		// A dialog is created only when none exists. onPageFinished dismisses it and sets it to
		// null, so each load through nextDay or previousDay shows a new one.
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
			progressDialog.setCancelable(true);
		}
		// A new WebViewClient replaces the previous one on every loadPage call.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
			}
			@Override
	        public void onPageFinished(WebView view, String url) {
	            try{
	                // If onPageFinished fires again for the same load, or after onDestroy has set
	                // the dialog to null, progressDialog is null. The resulting
	                // NullPointerException is caught here.
	                if (progressDialog.isShowing()) {
	                    progressDialog.dismiss();
	                    progressDialog = null;
	                }
	            }catch(Exception exception){
	                exception.printStackTrace();
	            }

	        }
			@Override
	    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	    	// Any load error swaps the WebView for the error container with a message in the
    	    	// current language; loadPage swaps them back before the next load.
    	    	webView.setVisibility(View.GONE);
    	    	errorContainer.setVisibility(View.VISIBLE);
    	    	TextView errorText = findViewById(R.id.errortextview);
    	    	if (!isEnglish){
    	    		errorText.setTypeface(typeface);
    	    		errorText.setText(R.string.network_problem);
    	    	}
    	    	else
    	    		errorText.setText(R.string.network_problem_en);
    	    }
			@Override
			@SuppressWarnings("deprecation")
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

				// Serve a local response if one exists, otherwise fall back to the default loading
				WebResourceResponse response = shareHelper.interceptRequest(url);
				return response != null ? response : super.shouldInterceptRequest(view, url);
			}
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Markers are checked in order on the URL. #share removes the marker, turns %23
				// back into #, and sends the result as plain text; for example abc%23d#share
				// becomes abc#d. Returning true stops the WebView from loading it.
				if (url.contains("#share")) {
					String message = url.replace("#share", "").replace("%23", "#");
					analyticsTracker.logCustomEvent(
							"PARIHARAM", 
							"pariharam_action", 
							"SHARE_PARIHARAM", 
							0);
					Intent sendIntent = new Intent();
				    sendIntent.setAction(Intent.ACTION_SEND);
				    sendIntent.setType("text/plain");
				    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
				    startActivity(sendIntent);
				    return(true);
				}
				// #blank opens the cleaned URL outside the WebView without returning. The later
				// checks then run on the modified url, and the final return true blocks the
				// in-WebView load.
				if (url.contains("#blank")) { 
					url = url.replace("#blank", "");
					analyticsTracker.logCustomEvent(
							"PARIHARAM", 
							"pariharam_link_click", 
							url, 
							0);
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					ReadGeneral.startActivitySafely(ReadPariharam.this, browserIntent);
				}
				// #store strips the marker, the scheme and every slash, and opens the remainder as
				// a store package id. For example, a URL with host pkg.name, a trailing slash and
				// #store opens the details page for pkg.name.
				if (url.contains("#store")) { 
					url = url.replace("#store", "").replace("https://", "").replace("http://", "").replace("/", "");
					analyticsTracker.logCustomEvent(
							"PARIHARAM", 
							"pariharam_link_click", 
							url, 
							0);
					ReadGeneral.startActivitySafely(ReadPariharam.this, new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + url)));
				}
				// #self and #inappself return false, so the WebView loads the request itself, and
				// #self also logs the click. With false, WebView loads its original request URL,
				// not the stripped string.
				if (url.contains("#self")) { 
					url = url.replace("#self", "");
					analyticsTracker.logCustomEvent(
							"PARIHARAM", 
							"pariharam_link_click", 
							url, 
							0);
					return(false);
				}
				if (url.contains("#inappblank")) { 
					url = url.replace("#inappblank", "");
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					ReadGeneral.startActivitySafely(ReadPariharam.this, browserIntent);
				}if (url.contains("#inappself")) { 
					url = url.replace("#inappself", "");
					return(false);
				}
	            // A URL that matched no in-WebView marker is kept out of the WebView by returning
	            // true.
	            return(true); 
	        }
	    });
		// Placeholders are filled in order: version code, current time in milliseconds, [NW]
		// removed, SDK level, a session key, and the language as tm or en. A URL that was already
		// substituted has no placeholders left, so repeat calls leave it unchanged.
		currentUrl = currentUrl.replace("[V]", String.valueOf(CalendarApp.getAppVersionCode()));
		currentUrl = currentUrl.replace("[DT]", String.valueOf(System.currentTimeMillis()));
		currentUrl = currentUrl.replace("[NW]", "");
		currentUrl = currentUrl.replace("[APILEVEL]", String.valueOf(Build.VERSION.SDK_INT));
		currentUrl = currentUrl.replace("[SKEY]", String.valueOf(appPrefs.generateSessionKey()));
		if(!isEnglish)
			currentUrl = currentUrl.replace("[LANG]", "tm");
		else
			currentUrl = currentUrl.replace("[LANG]", "en");
		webView.setVisibility(View.VISIBLE);
		errorContainer.setVisibility(View.GONE);
		webView.loadUrl(currentUrl);

		// For non-premium users, a third banner field that parses to 1 or 2 requests an
		// interstitial on every page load, including next and previous navigation.
		if(!isPremium)
		{
			if(bannerNames != null)
			{
				if (Integer.parseInt(bannerNames[2]) == 1
						||
						Integer.parseInt(bannerNames[2]) == 2
				){
					LoadModuleInterstitialAd();
				}
			}
		}
		
	}
	public void finishWebView(View v)
	{
		// The close button applies the same ad step as onBackPressed before finishing.
		if (!isPremium) {
			adHelper.loadInterstitialAltIfEnabled(bannerNames);
		}
		finish();
	}
	public void nextDay(View v)
	{
		// nextUrl comes from the page through setPageUrl, and its arrow is hidden while that URL
		// is empty.
		currentUrl = nextUrl;
		loadPage();		
	}
	public void previousDay(View v)
	{
		currentUrl = previousUrl;
		loadPage();
	}
	@Override
	protected void onSaveInstanceState(@NotNull Bundle savedInstanceState) {
	  super.onSaveInstanceState(savedInstanceState);
	  savedInstanceState.putString("url", currentUrl);
	  // The module ad settings are saved alongside the URL so that onCreate can put them back into
	  // CalendarApp after the activity is recreated.
	  savedInstanceState.putString("statusArray", CalendarApp.getModuleAdsDisplaySettings());
	}
	@Override
    public void onBackPressed() {
		if (!isPremium) {
			adHelper.loadInterstitialAltIfEnabled(bannerNames);
		}
		finish();
    }
	@Override
	protected void onDestroy() {
		// A dialog that is still showing is dismissed so its window is not leaked. Setting it to
		// null sends a late onPageFinished into the caught exception path.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		super.onDestroy();
	}
}
