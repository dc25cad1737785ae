/*
 * Runs the classifieds landing screen: onCreate reads the cached city from a private preferences
 * file and decides whether the server must resend the city and location lists. It clears the local
 * tables when the cache is older than the server-given life span. ConfigFetchTask then fetches the
 * classifieds base URL and that life span, and only on success starts CategoriesLoadTask.
 * CategoriesLoadTask posts the city id and request flags, spreads the reply over CalendarApp,
 * AppDataStore and the preferences, and fills the category list. A slide-up menu over a dimming
 * overlay, a one-time two-step showcase, and city selection through activity results, which
 * reloads the data, sit around that chain.
 */
package com.dranevia.tamilcalendar.classifieds;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.dranevia.showcase.ShowCaseBuilder;
import com.dranevia.showcase.ShowCaseCircleView;
import com.dranevia.tamilcalendar.ActivityHelper;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TamilDailyCalendar;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.HttpRequester;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.UrlProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapters.CountryAdapter;

/**
 * State flags are strings compared with equals: "Y"/"N" for the request and error flags, "C"/"O"
 * for menuStatus.
 */
public class ClassifiedsActivity extends BaseActivity implements AnimationListener {
	
	/**
	 * Set to "Y" on the background thread of either task when the response is null or its JSON
	 * cannot be parsed; nothing resets it to "N", so once set it holds for the life of the
	 * activity.
	 */
	String networkError = "N";
	View menuView;
	Animation openAnimation, closeAnimation, overlayFadeIn, overlayFadeOut;
	LinearLayout overlay;
	RelativeLayout rootLayout;
	/**
	 * menuAnimationDone stays null until toggleMenu first runs and turns "Y" when a menu slide
	 * ends; the two request flags are sent to the server to ask it to include the city list and
	 * the location list.
	 */
	String menuStatus = "C", menuAnimationDone, currentCity,
			cityListRequested = "N", locationListRequested = "N";
	TextView citySelectorText;
	ArrayList categories;
	ListView listView;
	SharedPreferences prefs;
	/**
	 * 0 is the preferences default and means no city has been stored yet.
	 */
	int cityId;
	ProgressBar progressBar;
	AnalyticsTracker analytics;
	ImageView menuButton;
	/**
	 * Both are compared against System.currentTimeMillis differences, so they are treated as
	 * milliseconds.
	 */
	long cityDataLifeSpan, cityDataUpdatedTime;
	boolean englishView;
	private ShowCaseCircleView showCaseSession;
	private ShowCaseBuilder showCaseBuilder;
	private SharedPreferences showCasePrefs;
	private Handler handler;



	/**
	 * True when either YEARLY_SUBSCRIPTION or IS_DONATED is stored; premium users never get the
	 * module interstitial.
	 */
	private boolean isPremium;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
		setContentView(R.layout.classifieds_landing);


		showCasePrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Picks the English or the default showcase strings in ShowCaseView.
		englishView = showCasePrefs.getBoolean("ENGLISH_VIEW", false);
		progressBar = findViewById(R.id.progressBar1);
		analytics = new AnalyticsTracker(ClassifiedsActivity.this);
		
		String isNetworkConnected = NetworkUtils.getNetworkStatus(getApplicationContext());
		// Offline: bring the main calendar screen forward, clearing the activities above it.
		if (!isNetworkConnected.equals("ONLINE")) {
			Intent i = new Intent(getApplicationContext(),
					TamilDailyCalendar.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		analytics.logScreenView("OM_CLASSIFIEDS", "OM_CLASSIFIEDS", "ClassifiedsActivity");
		
		// A private file separate from the default preferences, which hold the showcase and
		// language flags.
		prefs = getSharedPreferences("com.dranevia.tamilcalendar.classifieds.prefs", Context.MODE_PRIVATE);
		currentCity = prefs.getString("CURRENT_CITY", null);
		cityId = prefs.getInt("CURRENT_CITY_REFID", 0);
		cityDataLifeSpan = prefs.getLong("CITY_DATA_LIFE_SPAN", 0l);
		cityDataUpdatedTime = prefs.getLong("CITY_DATA_UPDATED_TIME", 0l);

		isPremium = prefs.getBoolean("YEARLY_SUBSCRIPTION",false);
		if(!isPremium) {
			isPremium = prefs.getBoolean("IS_DONATED",false);
		}

		ActivityHelper.applyWindowInsets(this);
		// Runs only after isPremium is settled, because the interstitial check depends on it.
		maybeShowInterstitial();
		// No stored city yet, so ask the server for both the city list and the location list.
		if (cityId == 0) {
			cityListRequested = "Y";
			locationListRequested = "Y";
		} else {
			// Cached city data is older than the server-defined life span
			if ((System.currentTimeMillis() - cityDataUpdatedTime) > cityDataLifeSpan) {
				cityListRequested = "Y";
				locationListRequested = "Y";
				AppDataStore appDataStore = new AppDataStore(getBaseContext(),
						this);
				appDataStore.openDatabase();
				appDataStore.clearLocations();
				appDataStore.clearCities();
				appDataStore.closeDatabase();
			}
		}
		// Must start the chain, because CategoriesLoadTask reads the base URL that this task
		// stores in CalendarApp.
		new ConfigFetchTask().execute();

		// Inflated without a parent; it is added to rootLayout only while the menu is open.
		menuView = LayoutInflater.from(this).inflate(R.layout.opt_menu_classifieds,
				null);
		menuButton = findViewById(R.id.imageview_menu);

		rootLayout = findViewById(R.id.classified_root);
		// Dimmed full-screen layer placed under the open menu; tapping it closes the menu.
		overlay = new LinearLayout(this);
		
		menuButton.setOnClickListener(v -> toggleMenu(v));
		
		overlay.setOnClickListener(v -> {
			// Closes only after the open slide has finished, so taps during an animation are
			// ignored; fresh animations are loaded so their listeners run again.
			if (menuAnimationDone.equals("Y")) {
				loadMenuAnimations();
				menuAnimationDone = "N";
				menuView.startAnimation(closeAnimation);
				rootLayout.removeView(menuView);
				overlay.setAnimation(overlayFadeOut);
				rootLayout.removeView(overlay);
				menuStatus = "C";
			}
		});
		
		LinearLayout listLayout = menuView.findViewById(R.id.menulayout);
		listLayout.setOnTouchListener((v, event) -> consumeTouch(v, event));

		// The showcase appears once: ShowCaseView clears this flag. Any pending callbacks are
		// dropped so only one delayed post is queued, and it fires after 1000 ms.
		if (showCasePrefs.getBoolean("CAN_SHOW_SHOWCASE_CLASSIFIED", true)) {
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
			handler = new Handler();
			handler.postDelayed(() -> showShowCaseDelayed(), 1000);
		}
	}
	
	private void maybeShowInterstitial() {
		if (!isPremium) {
			// An interstitial starts only when the explicit full-screen ads list has exactly one
			// entry whose "OMC" value parses to 1.
			ArrayList<HashMap<String, String>> links = CalendarApp.getExplicitFSAdsPages();
			if (links != null && links.size() == 1
					&& Integer.parseInt(links.get(0).get("OMC")) == 1) {
					InitiateModuleInterstitialAd();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending showcase post and releases the showcase view and builder, so no
		// showcase callback runs on a destroyed activity.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (showCaseSession != null) {
			if (showCaseSession.isShowing()) {
				showCaseSession.dismiss();
			}
			showCaseSession.recycle();
			showCaseSession = null;
		}
		if (showCaseBuilder != null) {
			showCaseBuilder.clear();
			showCaseBuilder = null;
		}
	}

	/**
	 * First network step: returns the classifieds base URL, or null on failure, after storing that
	 * URL in CalendarApp and the city data life span in preferences.
	 */
	class ConfigFetchTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The list stays hidden behind the spinner until CategoriesLoadTask has data to show.
			findViewById(R.id.listCountries).setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);

		}

		@Override
		protected String doInBackground(String... strArr) {
			HttpRequester httpReq = new HttpRequester();
			
			UrlProvider urlProvider = new UrlProvider(ClassifiedsActivity.this);
			String otcURL = urlProvider.getUrlForKey("OTC");
			String url = otcURL + "/apps/api/connect_classifieds_server.php";

			String jsonStr = httpReq.request( url,
                    "GET");
			if (jsonStr != null) {
				try {

					// Expected shape is {"url":{"baseurl":…},"settings":{"citydatalifespan":…}}; a
					// missing key throws JSONException, which sets networkError.
					JSONObject jsonObj = new JSONObject(jsonStr);
					JSONObject urlObj = jsonObj.getJSONObject("url");
					JSONObject settings = jsonObj.getJSONObject("settings");

					String baseURL = urlObj.getString("baseurl");
					// This local shadows the field, which is not updated here; the new life span
					// is only read from preferences on the next onCreate.
					long cityDataLifeSpan = settings
							.getLong("citydatalifespan");

					
					CalendarApp.setClassifiedsBaseUrl(baseURL);

					SharedPreferences.Editor editor = prefs.edit();
					editor.putLong("CITY_DATA_LIFE_SPAN", cityDataLifeSpan);

					editor.apply();
					
					return baseURL;
				} catch (JSONException e) {
					e.printStackTrace();
					networkError = "Y";
				}
			} else {
				networkError = "Y";
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String baseURL) {
			// Both failure paths show the same toast and close the screen.
			if (networkError.equals("N")) {
				if (baseURL != null) {
					new CategoriesLoadTask().execute();
				} else {
					Toast.makeText(getApplicationContext(),
							"Error in Network Connection. Please try again.",
							Toast.LENGTH_LONG).show();
					finish();
				}
			} else {
				Toast.makeText(getApplicationContext(),
						"Error in Network Connection. Please try again.",
						Toast.LENGTH_LONG).show();
				finish();
			}

		}

	}

	/**
	 * Second network step: downloads categories, the astrology filter names, cities, the
	 * server-selected city and locations, then fills the list on the UI thread.
	 */
	class CategoriesLoadTask extends AsyncTask<String, Void, String> {
		String baseURL = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The base URL is read on the UI thread before the background work begins.
			baseURL = CalendarApp.getClassifiedsBaseUrl();

		}

		@Override
		protected String doInBackground(String... strArr) {
			List<BasicNameValuePair> nvps = new ArrayList<>();
			// Sends the current city id, which is 0 on a first run, and the two "Y"/"N" flags as
			// POST form parameters.
			nvps.add(new BasicNameValuePair("cityId", String.valueOf(cityId)));
			nvps.add(new BasicNameValuePair("cityListRequest", cityListRequested));
			nvps.add(new BasicNameValuePair("locationListRequest",
					locationListRequested));
			String requestURL = baseURL.concat("/api/get_basic_settings.php");

			HttpRequester httpReq = new HttpRequester();
			String jsonStr = httpReq.executeRequest(requestURL, "POST",
					nvps);
			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					JSONArray categoryArray = jsonObj
							.getJSONArray("clCategories");

					int count = categoryArray.length();
					JSONObject category;
					String catCode;
					// A new list replaces any earlier one. Each map holds CODE, NAME and IMG, plus
					// one entry keyed by the category code itself: for example, code "X1" maps
					// "X1" to its analyticsText, which onCategoryClick looks up by that code.
					categories = new ArrayList();
					HashMap categoryMap;
					for (int idx = 0; idx < count; idx++) {
						categoryMap = new HashMap();
						category = categoryArray.getJSONObject(idx);
						catCode = category.getString("code");
						categoryMap.put("CODE", catCode);
						categoryMap.put("NAME", category.getString("name"));
						categoryMap.put(catCode,
								category.getString("analyticsText"));
						categoryMap.put("IMG", category.getString("tImg"));
						categories.add(categoryMap);
					}

					CalendarApp.setClassifiedsCategoryList(categories);

					JSONObject categoriesFilter = jsonObj
							.getJSONObject("clCategoriesFilter");
					// Only the names under the "AST" key are kept, as a list of strings.
					JSONArray astroFilter = categoriesFilter
							.getJSONArray("AST");

					count = astroFilter.length();
					JSONObject astroFilterObj;
					ArrayList astroFilterList = new ArrayList();
					String astroFilterName;
					for (int idx = 0; idx < count; idx++) {
						astroFilterObj = astroFilter.getJSONObject(idx);
						astroFilterName = astroFilterObj.getString("name");
						astroFilterList.add(astroFilterName);
					}

					CalendarApp.setClassifiedsAstroFilterList(astroFilterList);

					JSONObject citiesData = jsonObj.getJSONObject("city");
					JSONArray citiesList = citiesData.getJSONArray("data");
					JSONObject cityData;
					AppDataStore appDataStore = new AppDataStore(
							getBaseContext(), ClassifiedsActivity.this);
					// Opened once for both loops; the finally below closes it even when a
					// JSONException stops parsing partway, and rows saved before the error stay
					// saved.
					appDataStore.openDatabase();
					try {
					if (citiesList != null) {
						count = citiesList.length();
						String cityName;
						// These locals shadow the cityId field, which keeps the value that was
						// sent in the request.
						int cityId, weight;
						for (int idx = 0; idx < count; idx++) {
							cityData = citiesList.getJSONObject(idx);
							cityName = cityData.getString("name");
							cityId = cityData.getInt("refid");
							weight = cityData.getInt("weight");
							appDataStore.saveCity(cityId, cityName, weight);
						}
					}

					// The server's selected city becomes the current city. The timestamp written
					// here feeds the life span check in the next onCreate.
					JSONObject selectedCity = citiesData
							.getJSONObject("selected");

					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("CURRENT_CITY",
							selectedCity.getString("name"));
					editor.putInt("CURRENT_CITY_REFID",
							selectedCity.getInt("refid"));
					editor.putLong("CITY_DATA_UPDATED_TIME",
							System.currentTimeMillis());
					editor.apply();

					// Locations are stored the same way as cities, by refid, name and weight.
					JSONObject locationsData = jsonObj
							.getJSONObject("location");
					JSONArray locationsList = locationsData
							.getJSONArray("data");

					if (locationsList != null) {
						count = locationsList.length();
						JSONObject locationData;
						String locationName;
						int locationId, weight;
						for (int idx = 0; idx < count; idx++) {

							locationData = locationsList.getJSONObject(idx);
							locationName = locationData.getString("name");
							locationId = locationData.getInt("refid");
							weight = locationData.getInt("weight");
							appDataStore.saveLocation(locationId,
									locationName, weight);
						}
					}
					} finally {
						appDataStore.closeDatabase();
					}
				} catch (JSONException e) {
					networkError = "Y";
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// On a parse or network error, go back to the main calendar screen, clearing the
			// activities above it.
			if (networkError.equals("Y")) {
				Intent i = new Intent(getApplicationContext(),
						TamilDailyCalendar.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);

			} else {
				// An empty category list is handled like a failed load.
				if (categories != null) {
					if (categories.size() != 0 && !isFinishing()) {
						CountryAdapter countryAdapter = new CountryAdapter(
								ClassifiedsActivity.this, categories);
						listView = findViewById(R.id.listCountries);
						listView.setAdapter(countryAdapter);
						listView.setOnItemClickListener((parent, view, position, id) -> onCategoryClick(parent, view, position, id));
						// Rereads the city that doInBackground just stored; the label's tag
						// carries the numeric refid that onCategoryClick forwards.
						currentCity = prefs.getString("CURRENT_CITY", null);
						cityId = prefs.getInt("CURRENT_CITY_REFID", 0);
						citySelectorText = findViewById(R.id.textviewCity);
						citySelectorText.setText(currentCity);
						citySelectorText.setTag(cityId);

						findViewById(R.id.listCountries).setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
					} else {
						Toast.makeText(getApplicationContext(),
								"Error in Network Connection. Please try again.",
								Toast.LENGTH_LONG).show();
						finish();
					}

				} else {
					Toast.makeText(getApplicationContext(),
							"Error in Network Connection. Please try again.",
							Toast.LENGTH_LONG).show();
					finish();
				}

			}

		}

		/**
		 * Opens the listing for the tapped row, passing the code from the row's tag, the title,
		 * the current city label and tag, and the analytics text. Request code 3 brings the result
		 * back to onActivityResult.
		 */
		private void onCategoryClick(AdapterView parent, View view, int position, long id) {
			TextView categorySelected = view
					.findViewById(R.id.nameCountry);
			
			Intent i = new Intent(ClassifiedsActivity.this, ClassifiedsListing.class);
			String code = categorySelected.getTag().toString();

			i.putExtra("CATEGEORY_CODE", code);
			i.putExtra("CATEGEORY_TITLE", categorySelected.getText().toString());
			i.putExtra("SELECTED_CITY", citySelectorText.getText().toString());
			i.putExtra("SELECTED_CITYID", citySelectorText.getTag().toString());
			// position indexes categories, and the map inside is keyed by the category code, so
			// the row and the list must stay in the same order.
			i.putExtra("ANALYTICS_CATEGEORY", (String) ((HashMap) categories
					.get(position)).get(code));
			startActivityForResult(i, 3);
		}
	};
	
	
	/**
	 * When the user is not premium and CalendarApp reports the module interstitial as loaded ("Y",
	 * in any case), it is shown before finishing.
	 */
	public void CloseActivity(View v) {
		if (!isPremium) {
			String moduleInterstialLoadStatus = CalendarApp.getModuleInterstialLoadStatus();
			if (moduleInterstialLoadStatus.equalsIgnoreCase("Y")) {
				LoadModuleInterstitialAd();
			}
		}
		finish();
	}
	
	public void SelectCity(View v) {
		Intent intent = new Intent(ClassifiedsActivity.this,
				ClassifiedsSelectCity.class);
		// Request code 1 is handled in onActivityResult, which stores the chosen city and reloads
		// the data.
		startActivityForResult(intent, 1);

	}
	
	/**
	 * Two-step tutorial: it first highlights the city selector with the substance text, then
	 * onShowCaseStep moves it to the menu button. The flag is cleared after showing and also on
	 * any exception, so it is never offered again.
	 */
	public void ShowCaseView() {
		try {
			final View menu = findViewById(R.id.imageview_menu);
			final View selectCity = findViewById(R.id.llay_select_city);
			final String subText;
			final String pointText;
			if (englishView) {
				pointText = getString(R.string.showcase_classified_points_english);
				subText = getString(R.string.showcase_classified_substance_english);
			} else {
				pointText = getString(R.string.showcase_classified_points);
				subText = getString(R.string.showcase_classified_substance);
			}
			showCaseBuilder = new ShowCaseBuilder(this).setViewAlignType("left").setViewPosition("TOP")
					.setContentText(subText)
					.setGravity(ShowCaseCircleView.Gravity.auto)
					.setDismissType(ShowCaseCircleView.DismissType.anywhere)
					.setCircleReduceSize(3).setTargetView(selectCity)
					.setDismissListener(v -> onShowCaseStep(menu, pointText, v));

			showCaseSession = showCaseBuilder.build();
			showCaseSession.show();
			showCasePrefs.edit().putBoolean("CAN_SHOW_SHOWCASE_CLASSIFIED", false).apply();
		} catch (Exception e) {
			showCasePrefs.edit().putBoolean("CAN_SHOW_SHOWCASE_CLASSIFIED", false).apply();
			e.printStackTrace();
		}
	}

	private void onShowCaseStep(View menu, String pointText, View v) {
		// Dispatches on the id of the dismissed target. The city selector moves the builder to the
		// menu and falls through to build and show. The menu button ends the tutorial and returns.
		// Any other id rebuilds with the current settings.
		switch (v.getId()) {
			case R.id.llay_select_city:
				// The session built here is discarded; the build after the switch creates the one
				// that is shown.
				showCaseBuilder.setTargetView(menu).setContentText(pointText).setViewAlignType("right").setViewPosition("TOP").build();
				break;
			case R.id.imageview_menu:
				if(showCaseSession != null && showCaseSession.isShowing()){
					showCaseSession.dismiss();
				}
				if(showCaseBuilder != null){
					showCaseBuilder.clear();
				}
				return;
		}
		showCaseSession = showCaseBuilder.build();
		showCaseSession.show();
	}

	/**
	 * Creates new Animation objects on every call. The slide listeners re-enable the menu button
	 * and set menuAnimationDone to "Y" when the slide ends. The fades have no listeners.
	 */
	public void loadMenuAnimations() {
		openAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_up);

		closeAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_down);

		openAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				menuButton.setClickable(true);
				menuAnimationDone = "Y";
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		});

		closeAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				menuButton.setClickable(true);
				menuAnimationDone = "Y";
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}

		});

		overlayFadeIn = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_in);

		overlayFadeOut = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_out);
	}

	public int getContextCompactColor(int id) {
		return ContextCompat.getColor(this, id);
	}

	public void toggleMenu(View v) {
		// The button stays disabled until the slide's listener re-enables it, so repeated taps
		// cannot stack menu views.
		menuButton.setClickable(false);
		menuAnimationDone = "N";
		loadMenuAnimations();
		if (menuStatus.equals("C")) {
			overlay.setBackgroundColor(getContextCompactColor(R.color.overlay));
			// The overlay is added before the menu so the menu sits above it in drawing order.
			rootLayout
					.addView(overlay, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			overlay.setAnimation(overlayFadeIn);
			rootLayout.addView(menuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			menuView.startAnimation(openAnimation);
			menuStatus = "O";
		} else {
			menuView.startAnimation(closeAnimation);
			rootLayout.removeView(menuView);
			overlay.setAnimation(overlayFadeOut);
			rootLayout.removeView(overlay);
			menuStatus = "C";
		}
	}
	
	public void menuOperations(View menuItem) {

		Intent i;
		// The menu item's tag must be a numeric string; values other than 1 to 5 do nothing.
		String menuSelection = menuItem.getTag().toString();
		switch (Integer.parseInt(menuSelection)) {
		
		case 1://Registration

			analytics.logCustomEvent("OM_CLASSIFIEDS", "omc_action",
					"CL_REGISTRATION", 0l);
			i = new Intent(ClassifiedsActivity.this, ClassifiedsRegistration.class);
			startActivity(i);
			break;
		case 2://Contact

			// ACTION_DIAL opens the dialer with the number filled in, without placing the call.
			i = new Intent(
					Intent.ACTION_DIAL,
					Uri.parse("tel:" + getString(R.string.classified_phone)));
			startActivity(i);
			break;
		case 3:
			// Share

			i = new Intent(Intent.ACTION_SEND);
			i.setType("text/plain");
			i.putExtra(Intent.EXTRA_TEXT,
					"Om Tamil Calendar - Enquiry");
			startActivity(Intent.createChooser(i,
					getString(R.string.app_share_intent_title)));

			break;

		case 4:
			// Send Email

			analytics.logCustomEvent("OM_CLASSIFIEDS", "omc_action", "CL_EMAIL",
					0l);
			i = new Intent(Intent.ACTION_SEND);
			i.setType("text/email");
			i.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "support@mail.example" });
			i.putExtra(Intent.EXTRA_SUBJECT,
					"Om Classifieds enquiry");
			i.putExtra(Intent.EXTRA_TEXT, "");
			startActivity(Intent.createChooser(i, "Send Feedback:"));

			break;
		case 5://FAQ

			analytics.logCustomEvent("OM_CLASSIFIEDS", "omc_action", "CL_FAQ", 0l);
			i = new Intent(ClassifiedsActivity.this, ClassifiedsFaq.class);
			startActivity(i);
			break;
		default:
			break;
		}
	}
	
	// Keeps touches on the menu from reaching the overlay behind it
	private static boolean consumeTouch(View v, MotionEvent event) {
		return true;
	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void showShowCaseDelayed() {
		ShowCaseView();
		// Also drops any other callbacks still queued on this handler.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// check which request we're responding to
		if (requestCode == 1) {
			// make sure the request was successful
			if (resultCode == RESULT_OK) {
				// SELECTEDCITYID arrives as a string and is parsed to an int below, so it has to
				// be numeric.
				String city = data.getExtras().getString("SELECTEDCITY");
				String selectedCityId = data.getExtras().getString("SELECTEDCITYID");

				citySelectorText = findViewById(R.id.textviewCity);

				if (citySelectorText != null) {
					citySelectorText.setText(city);
					citySelectorText.setTag(selectedCityId);
				}
				
				String prevCity = prefs.getString("CURRENT_CITY", null);
				int prevCityId = prefs.getInt("CURRENT_CITY_REFID",0);
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("CURRENT_CITY", city);
				editor.putInt("CURRENT_CITY_REFID", Integer.parseInt(selectedCityId));
				editor.apply();
				// apply updates the in-memory preferences at once, so these reads already return
				// the new values.
				currentCity = prefs.getString("CURRENT_CITY", null);
				cityId = prefs.getInt("CURRENT_CITY_REFID", 0);
				
				// On a changed city, only the location list is re-requested; cached cities are
				// kept, old locations are cleared, and the category load runs again.
				if (currentCity != prevCity && Integer.parseInt(selectedCityId) != prevCityId) {
					locationListRequested = "Y";
					cityListRequested = "N";
					AppDataStore appDataStore = new AppDataStore(
							getBaseContext(), this);
					appDataStore.openDatabase();
					appDataStore.clearLocations();
					appDataStore.closeDatabase();

					new CategoriesLoadTask().execute();
				}

			}
		}
		// The listing's result updates only the label and its tag; the stored current city in
		// preferences is left unchanged.
		if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				citySelectorText = findViewById(R.id.textviewCity);
				String city = data.getExtras().getString("SELECTEDCITY");
				String cityId = data.getExtras().getString("SELECTEDID");

				citySelectorText.setText(city);
				citySelectorText.setTag(cityId);
			}
		}
	}

	@Override
	public void onBackPressed() {

		// With the menu open, back only closes it, and only once the slide has finished; a press
		// during an animation does nothing.
		if (menuStatus.equals("O")) {
			if (menuAnimationDone.equals("Y")) {
				menuAnimationDone = "N";
				loadMenuAnimations();
				menuView.startAnimation(closeAnimation);
				rootLayout.removeView(menuView);
				overlay.setAnimation(overlayFadeOut);
				rootLayout.removeView(overlay);
				menuStatus = "C";
			}
		} else {
			// With the menu closed, back does the same as CloseActivity: an optional interstitial,
			// then finish.
			if (!isPremium) {
				String moduleInterstialLoadStatus = CalendarApp
						.getModuleInterstialLoadStatus();
				if (moduleInterstialLoadStatus.equalsIgnoreCase("Y")) {
					LoadModuleInterstitialAd();
				}
			}
			finish();
		}
	}
}
