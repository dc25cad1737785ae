package com.dranevia.tamilcalendar;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranevia.tamilcalendar.general.ReadGeneral;
import com.dranevia.utils.AppIdProvider;
import com.dranevia.utils.UrlProvider;
public class PopUpActivity extends BaseActivity {

	WebView webView;
	AnalyticsTracker analytics;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_layout);

		this.analytics = new AnalyticsTracker(this);

		this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		webView = findViewById(R.id.webViewID);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		// Log popup page stats.
		analytics.logUnused("ADS_POPUP");

		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

		int screenWidth = displaymetrics.widthPixels;
		int screenHeight = displaymetrics.heightPixels;

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Both sides are scaled by 0.95 and rounded; for example, a 1080x1920 screen gives a
		// 1026x1824 window.
		int adPopupHeight = (int) Math.round(screenHeight * 0.95);
		int adPopupWidth = (int) Math.round(screenWidth * 0.95);

		params.height = adPopupHeight;
		params.width = adPopupWidth;
		getWindow().setAttributes(params);

		AppIdProvider provider = new AppIdProvider();
		final String networkType = provider.getNetworkType(this);

		webView.setWebViewClient(new WebViewClient() {
			private ProgressDialog progressDialog;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				String completeUrl = url;
				// The two markers are checked in turn, so a URL with both is handled by both
				// branches, with "#blank" already removed.
				if (completeUrl.contains("#blank")) {
				    completeUrl = completeUrl.replace("#blank", "");
					
					analytics.logCustomEvent("ADS_POPUP", "link_click", completeUrl, 0);
					Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse(completeUrl));
					ReadGeneral.startActivitySafely(PopUpActivity.this, myIntent);
				}

				if (completeUrl.contains("#store")) {
					completeUrl = completeUrl.replace("#store", "");
					completeUrl = completeUrl.replace("https://", "");
					completeUrl = completeUrl.replace("http://", "");
					completeUrl = completeUrl.replace("/", "");

					// Log the store link click.
					analytics.logCustomEvent("ADS_POPUP", "link_click", completeUrl, 0);

					ReadGeneral.startActivitySafely(PopUpActivity.this, new Intent(Intent.ACTION_VIEW).setData(Uri
							.parse("market://details?id=" + completeUrl)));
				}

				// Returning true for every URL keeps the WebView on the popup page; a link with
				// neither marker does nothing.
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				// The dialog is created only once per page load, on the first resource.
				// onPageFinished nulls it, so a later load shows a new one.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(PopUpActivity.this,
							ProgressDialog.THEME_HOLO_LIGHT);
					progressDialog.setMessage("Loading...");
					progressDialog.show();
					progressDialog.setCancelable(true);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					// Any exception raised while checking or dismissing the dialog is caught and
					// printed.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}

		});

		UrlProvider config = new UrlProvider(this);
		String appServer = config.resolveUrl("OTC");
		// The query sends the raw screen pixels, not the 95% window size.
		String serverUrl = appServer + "/tamilcalendar/v2/ads/popup.php?networkType="+networkType;
		serverUrl = serverUrl + "&width="+screenWidth+"&height="+screenHeight;
		webView.loadUrl(serverUrl);

	}

	public void DontShowAgain(View view) {

		SharedPreferences tcPrefs = getSharedPreferences(
				"com.dranevia.tamilcalendar.prefs", 0);
		// POPUP_ID defaults to 0 when it has never been stored, and that value is then copied into
		// LAST_POPUP_ID.
		int lastPopUpId = tcPrefs.getInt("POPUP_ID", 0);

		SharedPreferences.Editor editor = tcPrefs.edit();
		editor.putInt("LAST_POPUP_ID", lastPopUpId);
		editor.commit();

		finish();
	}

	public void finishView(View view) {
		finish();
	}
}
