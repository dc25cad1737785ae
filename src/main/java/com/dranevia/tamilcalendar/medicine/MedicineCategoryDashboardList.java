/*
 * Activity that shows a medicine category dashboard: a parallax banner header above two tabbed
 * pages of items, latest and popular. onCreate picks the layout and tab titles from the
 * English-view preference and reads the category code from the intent. It then starts
 * LoadHealthListTask: onPreExecute resets the two static lists, doInBackground calls
 * loadHealthList to post to the server and fill the lists and header fields, and onPostExecute
 * shows the banner and builds the pager. The pager adapter is a static nested class, so it reads
 * the lists and tab titles through static fields, which must be filled before any page is created.
 */
package com.dranevia.tamilcalendar.medicine;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.HttpRequester;
import com.dranevia.utils.LocaleHelper;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.TextConverter;

import com.dranevia.tamilcalendar.AppSettings;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.parallax.slidingTab.SlidingTabLayout;

import com.dranevia.tamilcalendar.parallax.ParallaxActivity;
import com.dranevia.tamilcalendar.parallax.ParallaxPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicineCategoryDashboardList extends ParallaxActivity{

	/**
	 * Static so that DashboardPagerAdapter, a static nested class, can read them; they are shared
	 * by every instance of this activity.
	 */
	static String latestTitle;
	static String popularTitle;
	static String catCode;
	static ArrayList<MedicineItem> latestList;
	static ArrayList<MedicineItem> popularList;
	/**
	 * Set from resources in onCreate, then replaced by the server's header title once
	 * loadHealthList succeeds.
	 */
	static String headerTitle = "";


	public static ArrayList<MedicineItem> getLatestList() {
		return latestList;
	}

	public static ArrayList<MedicineItem> getPopularList() {
		return popularList;
	}


	public static String getHeaderTitle() {
		return headerTitle;
	}


	/**
	 * Paging offset sent with the request; nothing in this class changes it, so every load asks
	 * for the first page.
	 */
	int startIndex = 0;
	boolean englishView;
	String headerImageUrl;
	DisplayImageOptions displayOptions = null;
	ImageLoader imageLoader = null;
	private ImageView bannerImage;
	SharedPreferences prefs;
	DisplayMetrics displayMetrics;
	int screenWidth;
	int screenHeight;
	/**
	 * Value "N0" means no header promotion; PromoFunction does nothing while actionType still
	 * holds it.
	 */
	String actionType = "N0";
	String actionData;
	TextView titleView;
    private boolean isPremium;

	/**
	 * Lets the inner task reach the private banner view.
	 */
	static ImageView getBannerImage(MedicineCategoryDashboardList medicineCategoryDashboardList) {

		return medicineCategoryDashboardList.bannerImage;
	}

	// =============================================================================
	// Child classes
	// =============================================================================

	private static class DashboardPagerAdapter extends ParallaxPagerAdapter {

		public DashboardPagerAdapter(FragmentManager fm, int numOfTabs) {
			super(fm, numOfTabs);
		}

		/**
		 * Position 0 builds the latest fragment with its list under "set_one" and position 1 the
		 * popular fragment under "set_two". Any other position throws, matching numFragments of 2.
		 */
		@NonNull
		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			Bundle bundle;
			switch (position) {
				case 0:
					bundle = new Bundle();
					bundle.putSerializable("set_one", getLatestList());
					bundle.putInt("pos", position);
					fragment = MedicineLatestFragment.newInstance(bundle);
					break;

				case 1:
					bundle = new Bundle();
					bundle.putSerializable("set_two", getPopularList());
					bundle.putInt("pos", position);
					fragment = MedicinePopularFragment.newInstance(bundle);
					break;
				default:
					throw new IllegalArgumentException("Wrong page given " + position);

			}

			return fragment;
		}

		/**
		 * Tab labels come from the static titles chosen in onCreate by language.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return latestTitle;
				case 1:
					return popularTitle;
				default:
					throw new IllegalArgumentException("wrong position for the fragment in vehicle page");
			}
		}
	}

	private SlidingTabLayout tabLayout;
	private View tabShadow;

	/**
	 * Clamps the header shift at minHeaderTranslation. With minHeaderTranslation -152, a scroll of
	 * 100 gives -100 and a scroll of 300 gives -152. The banner moves by minus a third of that,
	 * for example +33.3 for -100, so it lags the header for a parallax effect.
	 */
	@Override
	protected void updateHeaderOffset(int scroll) {
		float translationYFloat = Math.max(-scroll, minHeaderTranslation);
		headerView.setTranslationY(translationYFloat);
		tabShadow.setTranslationY(translationYFloat);
		bannerImage.setTranslationY(-translationYFloat / 3);
	}

	/**
	 * Blocking network and parsing work, called only from doInBackground, so it runs off the main
	 * thread. It appends to the lists created in onPreExecute. The user counts as premium if
	 * either the yearly subscription flag or the donation flag is true.
	 */
	public void loadHealthList(){
		SharedPreferences prefs = MedicineCategoryDashboardList.this.getSharedPreferences(
				"com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
		isPremium = prefs.getBoolean("YEARLY_SUBSCRIPTION", false);
		if(!isPremium) isPremium = prefs.getBoolean("IS_DONATED", false);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("startIndex", String.valueOf(startIndex)));
		params.add(new BasicNameValuePair("catCode", catCode));
		UserInfoProvider appInfo = new UserInfoProvider(this);
		params.add(new BasicNameValuePair("appDetails", appInfo.getAppInfoJson()));
		params.add(new BasicNameValuePair("userDetails", appInfo.getUserInfoJson()));
		HttpRequester httpRequester = new HttpRequester();
		UrlProvider config = new UrlProvider(this);
		String mainurl = config.resolveUrl("OTC");
		String getListURL = mainurl+"/apps/api/get_health_list.php";
		// A null response skips parsing, so both lists stay empty and onPostExecute keeps the
		// progress view showing.
		String json = httpRequester.executeRequest(getListURL, "POST", params);

		if (json != null) {
			try {
				// data, latest, popular and header are read with getJSONObject, which throws if a
				// key is missing. The catch below then ends parsing, leaving any items already
				// added in the lists.
				JSONObject jsonObj = new JSONObject(json).getJSONObject("data");
				JSONObject latestObj = jsonObj.getJSONObject("latest");
				JSONObject popularObj = jsonObj.getJSONObject("popular");
				JSONObject headerObj = jsonObj.getJSONObject("header");
				JSONArray latestArr = latestObj.getJSONArray("list");
				JSONArray popularArr = popularObj.getJSONArray("list");

				// End index and load-more flags for both lists go into AppSettings static setters,
				// not into this activity.
				AppSettings.setLatestEndIndex(latestObj.getInt("endIndex"));
				AppSettings.setLatestLoadMore(latestObj.getString("loadMore"));
				AppSettings.setPopularEndIndex(popularObj.getInt("endIndex"));
				AppSettings.setPopularLoadMore(popularObj.getString("loadMore"));

				JSONObject headerActionObj = headerObj.getJSONObject("action");
				headerImageUrl = headerObj.getString("imgUrl");
				actionType = headerActionObj.getString("actionType");
				actionData = headerActionObj.getString("data"); 
				headerTitle =  headerObj.getString("title");

				int subLen = latestArr.length();
				int subLen2 = popularArr.length();
				if(subLen != 0){
					for(int i=0; i<subLen; i++) {
						MedicineItem cItem = new MedicineItem();
						boolean isAd = false;
						JSONObject itemObj = latestArr.getJSONObject(i);
						// isAd is compared without regard to case, so "y" also marks an ad. Ad
						// items carry only their ad network and the ad flag.
						if(itemObj.getString("isAd").equalsIgnoreCase("Y")) {
							isAd = true;
							cItem.setAdNetwork(itemObj.getString("adNw"));
						}
						if(!isAd) {
							// Outside English view, the shown title, subtitle and author pass
							// through TextConverter.convert. The raw title and details set below
							// stay unconverted in both modes.
							if(!englishView) {
								cItem.setTitle(TextConverter.convert(itemObj.getString("title")));
								cItem.setSubTitle(TextConverter.convert(itemObj.getString("subTitle")));
								cItem.setAuthor(TextConverter.convert(itemObj.getString("author")));
							} else {
								cItem.setTitle(itemObj.getString("title"));
								cItem.setSubTitle(itemObj.getString("subTitle"));
								cItem.setAuthor(itemObj.getString("author"));
							}
							cItem.setRawTitle(itemObj.getString("title"));
							// Subtitle and author joined by a space and trimmed, so subtitle
							// "Cold" with an empty author gives "Cold".
							cItem.setRawDetails((itemObj.getString("subTitle")+" "+itemObj.getString("author")).trim());
							cItem.setType(itemObj.getString("type"));
							cItem.setAudioUrl(itemObj.getString("audioUrl"));
							cItem.setAudioCountCanUpdate(itemObj.getString("aCntCanUpd"));
							cItem.setCode(itemObj.getString("code"));
							cItem.setAudioViews(itemObj.getString("audioViews"));
							cItem.setTextViews(itemObj.getString("textViews"));
							cItem.setTextUrl(itemObj.getString("textUrl"));
							cItem.setDefaultLanding(itemObj.getString("defaultLanding"));
							cItem.setThumbImage(itemObj.getString("t_img"));
							cItem.setZoomImage(itemObj.getString("z_img"));
							cItem.setImageSequence(itemObj.getJSONArray("imgSequence").toString());
							cItem.setAudioCountUpdatedOn(itemObj.getString("aCntUpdOn"));
							cItem.setCatCode(itemObj.getString("catCode"));
							cItem.setTracker(itemObj.getString("tracker"));
							// optString, unlike getString, does not throw when promoData is
							// absent.
							cItem.setPromoData(itemObj.optString("promoData"));
						}
						cItem.setAd(isAd);
						// Regular items are always kept. Ad items are dropped only for premium
						// users.
						if(!isAd || !isPremium) latestList.add(cItem);
					}
				}
				// Popular items are parsed exactly like the latest ones above.
				if(subLen2 != 0){
					for(int i=0; i<subLen2; i++) {
						MedicineItem cItem = new MedicineItem();
						boolean isAd = false;
						JSONObject itemObj = popularArr.getJSONObject(i);
						if(itemObj.getString("isAd").equalsIgnoreCase("Y")) {
							isAd = true;
							cItem.setAdNetwork(itemObj.getString("adNw"));
						}
						if(!isAd) {
							if(!englishView) {
								cItem.setTitle(TextConverter.convert(itemObj.getString("title")));
								cItem.setSubTitle(TextConverter.convert(itemObj.getString("subTitle")));
								cItem.setAuthor(TextConverter.convert(itemObj.getString("author")));
							} else {
								cItem.setTitle(itemObj.getString("title"));
								cItem.setSubTitle(itemObj.getString("subTitle"));
								cItem.setAuthor(itemObj.getString("author"));
							}
							cItem.setRawTitle(itemObj.getString("title"));
							cItem.setRawDetails((itemObj.getString("subTitle")+" "+itemObj.getString("author")).trim());
							cItem.setType(itemObj.getString("type"));
							cItem.setAudioUrl(itemObj.getString("audioUrl"));
							cItem.setAudioCountCanUpdate(itemObj.getString("aCntCanUpd"));
							cItem.setCode(itemObj.getString("code"));
							cItem.setAudioViews(itemObj.getString("audioViews"));
							cItem.setTextViews(itemObj.getString("textViews"));
							cItem.setTextUrl(itemObj.getString("textUrl"));
							cItem.setDefaultLanding(itemObj.getString("defaultLanding"));
							cItem.setThumbImage(itemObj.getString("t_img"));
							cItem.setZoomImage(itemObj.getString("z_img"));
							cItem.setImageSequence(itemObj.getJSONArray("imgSequence").toString());
							cItem.setAudioCountUpdatedOn(itemObj.getString("aCntUpdOn"));
							cItem.setCatCode(itemObj.getString("catCode"));
							cItem.setTracker(itemObj.getString("tracker"));
							cItem.setPromoData(itemObj.optString("promoData"));
						}
						cItem.setAd(isAd);
						if(!isAd || !isPremium) popularList.add(cItem);
					}
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Example: minHeaderHeight 200 and tabHeight 48 give minHeaderTranslation -152, the furthest
	 * the header may shift up in updateHeaderOffset.
	 */
	protected void setupDimensions() {
		final int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
		minHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		minHeaderTranslation = -minHeaderHeight + tabHeight;
		numFragments = 2;
	}

	/**
	 * The adapter is created once and reused if this runs again.
	 */
	protected void setupViewPager() {
		if (pagerAdapter == null) {
			pagerAdapter = new DashboardPagerAdapter(getSupportFragmentManager(), numFragments);
		}

		viewPager.setAdapter(pagerAdapter);
		tabLayout.setOnPageChangeListener(getPageChangeListener());
		tabLayout.setViewPager(viewPager);

	}

	/**
	 * Takes a View, the signature of a layout onClick handler.
	 */
	public void PromoFunction(View v) {
		if(!actionType.equalsIgnoreCase("N0")){
			new PromoFunction().setPromotion(actionType, actionData, this);
		}
	}

	public void finishActivity(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new LocaleHelper(this).applyLocale(getResources().getConfiguration());
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		englishView = prefs.getBoolean("ENGLISH_VIEW", false);
		if(!englishView){
			setContentView(R.layout.medicine_activity_main);
			latestTitle= getString(R.string.latest);
			popularTitle= getString(R.string.popular);
			headerTitle = getString(R.string.medicine);
		}
		else{
			setContentView(R.layout.medicine_activity_main_en);
			latestTitle= getString(R.string.latest_en);
			popularTitle= getString(R.string.popular_en);
			headerTitle = getString(R.string.medicine_en);
		}
		titleView = findViewById(R.id.medicine_title);
		// Stored statically, where loadHealthList reads it for the request.
		catCode = getIntent().getStringExtra("code");
		ImageView mainMenu = findViewById(R.id.main_menu);
		mainMenu.setImageResource(R.drawable.back);

		displayMetrics = getBaseContext().getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		imageLoader = ImageLoader.getInstance();

		// ImageLoader is a process-wide singleton, so it is initialised only the first time.
		if(!imageLoader.isInited()) 
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// The same placeholder is shown while loading, for an empty URL and on failure. RGB_565
		// halves memory against ARGB_8888, and images fade in over 300 ms.
		displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.banner_placeholder)
				.showImageForEmptyUri(R.drawable.banner_placeholder)
				.showImageOnFail(R.drawable.banner_placeholder)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();


		bannerImage = findViewById(R.id.bannerimage);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		tabLayout = findViewById(R.id.navig_tab);
		tabShadow = findViewById(R.id.navig_tab_shadow);
		headerView = findViewById(R.id.header);

		// A recreated activity closes itself instead of reloading. onCreate does not read back the
		// translations saved in onSaveInstanceState.
		if(savedInstanceState != null){
			finish();
		}
		else{
			// setupDimensions runs on the main thread right after the task starts. onPostExecute
			// is posted to the main thread after onCreate returns, so numFragments is already 2
			// when the adapter is built.
			new LoadHealthListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			setupDimensions();
		}

	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();
	}


	/**
	 * Wraps loadHealthList so the network call stays off the main thread. The result type is
	 * unused.
	 */
	public class LoadHealthListTask extends
	AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			loadHealthList();
			// Results go through the static lists and fields, not the return value.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			// update your UI here
			imageLoader.displayImage(headerImageUrl, getBannerImage(MedicineCategoryDashboardList.this), displayOptions);
			// Both lists must hold at least one item. Otherwise the content stays hidden and the
			// progress indicator keeps spinning.
			if(latestList.size() != 0 && popularList.size() != 0){
				setupViewPager();
				findViewById(R.id.visible_container).setVisibility(View.VISIBLE);
				findViewById(R.id.progress_async).setVisibility(View.GONE);
				// The header title is converted the same way as item titles outside English view.
				if(!englishView)
					titleView.setText(TextConverter.convert(headerTitle));
				else
					titleView.setText(headerTitle);
			}

		}

		/**
		 * Runs on the main thread before doInBackground. It hides the content and gives fresh
		 * lists, so items from an earlier load or instance are not appended to.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			findViewById(R.id.visible_container).setVisibility(View.GONE);
			findViewById(R.id.progress_async).setVisibility(View.VISIBLE);
			latestList = new ArrayList<MedicineItem>();
			popularList = new ArrayList<MedicineItem>();
		}
	}

	/**
	 * Stores the current parallax offsets of the banner, header and tab shadow.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putFloat("image_translation_y", bannerImage.getTranslationY());
		outState.putFloat("header_translation_y", headerView.getTranslationY());
		outState.putFloat("shadow_translation_y", tabShadow.getTranslationY());
		super.onSaveInstanceState(outState);
	}

}
