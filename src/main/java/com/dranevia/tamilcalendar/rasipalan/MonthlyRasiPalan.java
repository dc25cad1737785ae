/*
 * Shows a three-column grid of rasi tiles; tapping a tile while online opens RasiActivity with
 * that tile's index, plus the monthly flag and section type taken from the launching Intent or
 * restored from saved state. For users with neither the yearly-subscription nor the donation flag,
 * it splits the "MRP" entry of the app's ad page list on hyphens into moduleParams. Its second and
 * third fields decide which interstitials are prepared when the screen opens (through LoadTask,
 * after onCreate) and when it is left (back or finishActivity). A one-time hint points at the edit
 * button a second after launch, and a dialog lets the user pick a rasi, which is stored in default
 * preferences and sent as OneSignal tags. onDestroy releases the handler, the showcase and the
 * banner view.
 */
package com.dranevia.tamilcalendar.rasipalan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.showcase.ShowCaseBuilder;
import com.dranevia.showcase.ShowCaseCircleView;
import com.dranevia.tamilcalendar.AdsDisplay;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.AdTiming;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.NetworkUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MonthlyRasiPalan extends BaseActivity {
	RecyclerView recyclerView;
	Activity context;
	/**
	 * isSubscribed is true when either the subscription or the donation flag is set, and every ad
	 * step below is skipped for such users.
	 */
	boolean isMonthly, isSubscribed, isEnglishView;
	SharedPreferences defaultPrefs, appPrefs;
	int rasiValue = 0;
	Dialog notifyDialog;

	//Google Ads Integration
	View adContainer;
	/**
	 * Stays null for subscribed users or when the ad page list is missing; only indexes 1 and 2
	 * are read in this class, e.g. "a-1-2" splits to ["a","1","2"].
	 */
	String[] moduleParams = null;
	AdsDisplay adsDisplay;

	/**
	 * Gives every item the same inset on all four sides, so adjacent tiles are 2*size apart and
	 * the outer tiles sit size from the grid edge; with size 8px that is 16px between tiles and
	 * 8px at the edges.
	 */
	public static class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
		private int size;
		/**
		 * Resolves the dimension resource to whole pixels for the current screen density.
		 */
		public ItemSpacingDecoration(Context context, @DimenRes int spanId) {
			this(context.getResources().getDimensionPixelSize(spanId));
		}
		public ItemSpacingDecoration(int size) {
			this.size = size;
		}
		@Override
		public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			// set() overwrites whatever the superclass wrote into outRect.
			outRect.set(size, size, size, size);
		}
	}

	/**
	 * Does no background work; it only delays the dashboard ad decision until onPostExecute runs
	 * on the main thread after onCreate has returned.
	 */
	private class LoadTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... voids) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Skipped when the activity is already finishing, so no ad is started for a screen the
			// user has left.
			if(!isFinishing()) {
				try {
					if (getIntent().getBooleanExtra("RASI_FROM_DASHBOARD", false)) {
						// The first-session ad takes precedence; module interstitials are
						// considered only when it is not due.
						if(AdTiming.shouldShowFirstSessionAd(MonthlyRasiPalan.this,false)){
							FirstSessionInterstitialAd();
						} else {
							//Display non-explicit interstitial
							if (!isSubscribed && moduleParams != null) {
								// Field 1 equal to 1 initiates the module ad; loading it here also
								// needs field 2 equal to 1, so ["a","1","1"] does both, while
								// ["a","1","2"] only initiates and leaves the load to
								// showInterstitialIfNeeded on exit.
								if (Integer.parseInt(moduleParams[1]) == 1) {
									InitiateModuleInterstitialAd();
								}
								if (Integer.parseInt(moduleParams[1]) == 1 && Integer.parseInt(moduleParams[2]) == 1) {
									LoadModuleInterstitialAd();
								}
							}
						}
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}

	//Shows the first session or module interstitial when leaving the screen
	private void showInterstitialIfNeeded() {
		// Check if the first session AD should be displayed
		try{
			if (AdTiming.shouldShowFirstSessionAd(this, false)) {
				FirstSessionInterstitialAd();
				return;
			}

			// Check if interstitial ads should be shown based on moduleParams
			if (Integer.parseInt(moduleParams[1]) == 1 && Integer.parseInt(moduleParams[2]) == 2) {
				LoadModuleInterstitialAd();
			}
		} catch (Exception e){
			e.printStackTrace();
		}

	}

	//Banner Display Logic
	private AdView adView;
	/**
	 * Creates a medium-rectangle banner and attaches it to adViewContainer only when that view is
	 * a ViewGroup; the ad is requested either way and kept in the field so onDestroy can detach
	 * and destroy it.
	 */
	private void loadAdView(){
    	View bannerView = findViewById(R.id.adViewContainer);
    	defaultPrefs.getInt("AB_TEST_FLAG",0);
        try {
          	adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
			if( bannerView instanceof ViewGroup ) {
				((ViewGroup) bannerView).addView(adView);
			}
          	AdRequest adRequest = new AdRequest.Builder().build();
           	adView.loadAd(adRequest);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FontScaleHelper fontScaleHelper = new FontScaleHelper(this);
		Configuration configuration = getResources().getConfiguration();
		fontScaleHelper.applyFontScale(configuration);
		setContentView(R.layout.monthly_rasi);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		isEnglishView = defaultPrefs.getBoolean("ENGLISH_VIEW", false);
		rasiValue = defaultPrefs.getInt("RASI_VALUE", 0);
		appPrefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE);
		// Check subscription or donation
		isSubscribed = appPrefs.getBoolean("YEARLY_SUBSCRIPTION", false);
		if (!isSubscribed) {
			isSubscribed = appPrefs.getBoolean("IS_DONATED", false);
		}

		/* ------------------------------------------------------
		AdMob Ad Integration
		---------------------------------------------------------*/
		//Fetch ads explicit screen list and moduleParams
		ArrayList<HashMap<String, String>> explicitFSAdsPages=CalendarApp.getExplicitFSAdsPages();
		adContainer=findViewById(R.id.adMView);
		adsDisplay = new AdsDisplay(this);
		// Ads are set up only for non-subscribed users when the ad page list is present; otherwise
		// the ad container is hidden.
		if(!isSubscribed && explicitFSAdsPages!=null){
			// Reads the "MRP" value from the first map in the list.
			moduleParams = explicitFSAdsPages.get(0).get("MRP").split("-");
			//Display Banner ad if enabled
			adsDisplay.showBannerIfEnabled(adContainer, moduleParams);
			loadAdView();
		} else {
			adContainer.setVisibility(View.GONE);
		}

		context = MonthlyRasiPalan.this;
		recyclerView = findViewById(R.id.rasi_bhavan_table_rv);
		// Three columns, scrolling vertically, matching the column count handed to
		// RasiGridAdapter.
		GridLayoutManager mLayoutManager = new GridLayoutManager(MonthlyRasiPalan.this,3, GridLayoutManager.VERTICAL, false);
		RecyclerView.ItemDecoration itemDecoration = new ItemSpacingDecoration(context,R.dimen.rasi_single_area_spacing);
		recyclerView.addItemDecoration(itemDecoration);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(new RasiGridAdapter(context,3));
		isMonthly = getIntent().getBooleanExtra("RASI_ISMONTHLY",false);
		sectionType = getIntent().getStringExtra("RASI_SECTION_TYPE");
		// After recreation, the saved values written in onSaveInstanceState override the Intent
		// extras.
		if(savedInstanceState!=null){
			sectionType = savedInstanceState.getString("RASI_SECTION_TYPE");
			isMonthly = savedInstanceState.getBoolean("RASI_ISMONTHLY");
		}

		//Display showcase for the rasi edit button
		boolean canDisplay = defaultPrefs.getBoolean("CAN_SHOW_SHOWCASE_RASI_EDIT",true);
		if(canDisplay) {
			// Drops any handler left from an earlier call so only one delayed hint can be pending.
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
			handler = new Handler();
			final Runnable r = () -> {
				ShowCaseView();
				handler.removeCallbacksAndMessages(null);
			};
			// Waits 1000 ms before showing the hint; onDestroy removes the callback, so it never
			// runs after the activity is destroyed.
			handler.postDelayed(r, 1000);
		}

		// Checks the dashboard interstitials once loading has finished
		LoadTask loadTask = new LoadTask();
		loadTask.execute();
	}

	
		/**
		 * Picks English or Tamil text from isEnglishView, targets the floatRasiEdit button and
		 * registers onShowcaseClick as the dismiss listener.
		 */
		public void ShowCaseView() {
			try {
				View v = findViewById(R.id.floatRasiEdit);
				String showText = "";
				if(isEnglishView)
				showText = getString(R.string.rasi_edit_showcase);
				else
					showText = getString(R.string.rasi_edit_showcase_ta);
				showcaseBuilder = new ShowCaseBuilder(this).setContentText(showText).setViewAlignType("right").setViewPosition("TOP").setGravity(ShowCaseCircleView.Gravity.auto)
						.setDismissType(ShowCaseCircleView.DismissType.anywhere).setTargetView(v).setCircleReduceSize(3).setDismissListener(view -> onShowcaseClick(view)
						);

				showcaseView = showcaseBuilder.build();
				showcaseView.show();
				defaultPrefs.edit().putBoolean("CAN_SHOW_SHOWCASE_RASI_EDIT",false).apply();}
			catch (Exception e) {
				defaultPrefs.edit().putBoolean("CAN_SHOW_SHOWCASE_RASI_EDIT",false).apply();
				e.printStackTrace();
			}
		}
		/**
		 * A dismiss from any view other than the edit button rebuilds and reshows the hint, so it
		 * stays until the target itself is tapped; that tap dismisses the view and clears the
		 * builder.
		 */
		private void onShowcaseClick(View view) {
			if (view.getId() != R.id.floatRasiEdit) {
				showcaseView = showcaseBuilder.build();
				showcaseView.show();
				return;
			} else if (showcaseView != null && showcaseView.isShowing()) {
				showcaseView.dismiss();
			}
			if (showcaseBuilder != null)showcaseBuilder.clear();
		}


	/**
	 * Runs the same exit ad checks as onBackPressed before finishing.
	 */
	public void finishActivity(View view) {
		if (!isSubscribed && moduleParams != null) {
			//Display non-explicit interstitial
			showInterstitialIfNeeded();
			// Flag specified banner state
			adsDisplay.hideBannerIfFlagged(moduleParams);
		}
		finish();
	}

	/**
	 * The tapped tile's tag is parsed as the rasi index, e.g. tag "4" gives RASI_INDEX 4;
	 * RasiActivity is started with request code 0.
	 */
	public void getRasipalan(View view) {
		if(NetworkUtils.getNetworkStatus(context).equals("ONLINE")){
			int requestRasi = Integer.parseInt(view.getTag().toString());
			Intent i = new Intent(MonthlyRasiPalan.this, RasiActivity.class);
			i.putExtra("RASI_INDEX", requestRasi);
			i.putExtra("RASI_SELECTION", false);
			i.putExtra("RASI_ISMONTHLY", isMonthly);
			i.putExtra("RASI_SECTION_TYPE",sectionType);
			startActivityForResult(i,0);
		}else {
			// When offline, the message is shown and this screen stays open without opening
			// RasiActivity.
			showErrorMessage();
		}
	}

	/**
	 * Whatever the request or result code, returning here builds a new AdsDisplay and reruns the
	 * banner check for non-subscribed users.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (!isSubscribed && moduleParams != null) {
			//Display Banner ad if enabled
			adsDisplay = new AdsDisplay(this);
			adsDisplay.showBannerIfEnabled(adContainer, moduleParams);
		}
	}

	/**
	 * Reads the language preference afresh; English uses the string resource and Tamil uses the
	 * inline literal, shown on the window's root view for a short duration.
	 */
	public void showErrorMessage() {
		boolean isEnglish = PreferenceManager.getDefaultSharedPreferences(MonthlyRasiPalan.this).getBoolean("ENGLISH_VIEW", false);
		try {
			Snackbar snack = Snackbar.make(getWindow().getDecorView().getRootView(), isEnglish ? getString(R.string.check_network_message) : "\u0b9a\u0bbf\u0bb1\u0bbf\u0ba4\u0bc1 \u0ba8\u0bc7\u0bb0\u0bae\u0bcd \u0b95\u0bb4\u0bbf\u0ba4\u0bcd\u0ba4\u0bc1 \u0bae\u0bc1\u0baf\u0bb1\u0bcd\u0b9a\u0bbf\u0b95\u0bcd\u0b95\u0bb5\u0bc1\u0bae\u0bcd", Snackbar.LENGTH_SHORT).setAction("CLOSE",view -> onSnackbarClose(view));
			snack.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
			snack.show();
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The CLOSE action needs no work of its own, because a Snackbar dismisses itself when its
	 * action is clicked.
	 */
	private static void onSnackbarClose(View view) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The exit ad checks run after super.onBackPressed(), followed by an explicit finish().
		if (!isSubscribed && moduleParams != null) {
			//Display non-explicit interstitial
			showInterstitialIfNeeded();
			// Flag specified banner state
			adsDisplay.hideBannerIfFlagged(moduleParams);
		}
		finish();
	}

	private ShowCaseCircleView showcaseView;
	private ShowCaseBuilder showcaseBuilder;
	private Handler handler;
	/**
	 * Null unless supplied by the Intent or by saved state; it is passed on unchanged to
	 * RasiActivity.
	 */
	private String sectionType=null;

	/**
	 * Rereads the stored rasi so the list adapter gets the current choice, and creates a fresh
	 * dialog on each call.
	 */
	public void rasiNotificationSettings(View view) {
		rasiValue = defaultPrefs.getInt("RASI_VALUE", 0);
		notifyDialog = new Dialog(this);
		notifyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		notifyDialog.setContentView(R.layout.rasi_details_popup);
		ListView listView =  notifyDialog.findViewById(R.id.listRasi);
		listView.setAdapter(new RasiListAdapter(this, rasiValue));
		listView.setOnItemClickListener((parent, view1, position, id) -> onRasiSelected(parent, view1, position, id));
		notifyDialog.show();
	}

	/**
	 * The selected row's title tag holds the rasi number; it is stored, the star index is reset to
	 * 0, notifications are enabled, and the grid adapter is rebuilt.
	 */
	private void onRasiSelected(AdapterView<?> parent, View view, int position, long id) {
		TextView rasiNameView = view.findViewById(R.id.menu_item_title);
		defaultPrefs.edit().putInt("RASI_VALUE", Integer.parseInt(rasiNameView.getTag().toString())).apply();
		defaultPrefs.edit().putInt("STAR_INDEX_VAL", 0).apply();
		defaultPrefs.edit().putBoolean("NOTIFY_RASIPALAN", true).apply(); // turn on notification once rasi is selected
		recyclerView.setAdapter(new RasiGridAdapter(context, 3));
		SharedPreferences regIdPref = getSharedPreferences("com.dranevia.otc.gcm", Context.MODE_PRIVATE);
		String regId = regIdPref.getString("ONESIGNAL_REGID", "");
		// Tags are sent only when a OneSignal registration id is stored; the character at index 7
		// of that id is passed to buildGroupParams.
		if (!regId.isEmpty()) {
			UserInfoProvider userInfoProvider = new UserInfoProvider(MonthlyRasiPalan.this);
			Map<String, String> userTag = userInfoProvider.buildGroupParams(String.valueOf(regId.charAt(7)));
			OneSignal.getUser().addTags(userTag);
		}
		// The dialog is dismissed only after the preferences and tags have been updated.
		notifyDialog.dismiss();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These are the two values onCreate restores in preference to the Intent extras.
		outState.putString("RASI_SECTION_TYPE",sectionType);
		outState.putBoolean("RASI_ISMONTHLY",isMonthly);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		// The showcase is dismissed if still showing, then recycled and cleared together with its
		// builder.
		if (showcaseView != null) {
			if (showcaseView.isShowing()) {
				showcaseView.dismiss();
			}
			showcaseView.recycle();
			showcaseView = null;
		}

		if (showcaseBuilder != null) {
			showcaseBuilder.clear();
			showcaseBuilder = null;
		}

		try {
			if (adView != null) {
				// The banner is detached from its parent before destroy() so the destroyed view is
				// no longer in the layout.
				ViewParent parent = adView.getParent();
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(adView);
				}
				adView.destroy();
				adView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();
	}
}
