/*
 * Shows a story-category dashboard behind a parallax header. onCreate reads the language and
 * yearly-subscription preferences, picks the layout and tab title, then starts LoadStoriesTask.
 * That task posts app and user details to the server on a background thread and fills the static
 * stories list, the header image URL, the promo action and the ad setting. Back on the UI thread
 * it builds a one-page pager whose fragment reads that static list, or shows a toast and closes if
 * nothing loaded. The back and close actions may show an interstitial, and author views carry JSON
 * tags that authorContact turns into a call, an email or a dialog.
 */
package com.dranevia.tamilcalendar.stories;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.TextConverter;
import com.dranevia.utils.IntentUtils;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.HttpRequester;
import com.dranevia.utils.MessageUtil;
import com.dranevia.utils.AppIdProvider;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.TypefaceCache;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.parallax.ParallaxActivity;
import com.dranevia.tamilcalendar.parallax.ParallaxPagerAdapter;
import com.dranevia.tamilcalendar.parallax.slidingTab.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoriesDashboardList extends ParallaxActivity {
	/**
	 * Sent to the server as the startIndex parameter; nothing shown here changes it from 0.
	 */
	int startIndex = 0;

	/**
	 * Static so the static StoryPagerAdapter can reach it through getStories. onPreExecute
	 * replaces it with a new list, and the background thread fills it.
	 */
	static ArrayList<StoryItem> stories;
	/**
	 * Title of the single tab, chosen in onCreate from the language preference.
	 */
	static String storyCategory;

	private ImageView bannerImage;

	DisplayMetrics displayMetrics;
	int screenWidth;
	int screenHeight;

	private SlidingTabLayout tabLayout;
	private View tabShadow;
	DisplayImageOptions imageOptions = null;
	ImageLoader imageLoader = null;
	SharedPreferences prefs;
	boolean englishView;
	String headerImageUrl;

	/**
	 * The value "N0" means no promotion, and PromoFunction skips the call when it sees it; it is
	 * overwritten by the server's actionType.
	 */
	String promoActionType = "N0";
	String promoData;
	/**
	 * Raw ad-settings string, taken from the server entry keyed by this app's version code.
	 */
	String adSetting = "";
	String networkType;
	/**
	 * The ad setting split on '-'. It stays null until a successful load for an unsubscribed user,
	 * and the back and close handlers use that to decide whether an interstitial may be shown.
	 */
	String dateParts[] = null;
	boolean yearlySubscribed;
	AnalyticsTracker analytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		englishView = prefs.getBoolean("ENGLISH_VIEW", false);

		// The preference defaults to false, so Tamil is used when it was never set. The choice
		// decides both the layout and the tab title.
		if(!englishView){
			setContentView(R.layout.stories_activity_main);
			storyCategory = getString(R.string.story_category);
		}else{
			setContentView(R.layout.stories_activity_main_en);
			storyCategory = getString(R.string.story_category_en);
		}
		networkType = new AppIdProvider().getNetworkType(this);

		SharedPreferences shares = getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE);
		yearlySubscribed = shares.getBoolean("YEARLY_SUBSCRIPTION", false);

		// A 2G connection only produces a warning; loading still goes ahead.
		if (networkType.equalsIgnoreCase("2G")) {
			MessageUtil.show(getString(R.string.network_ack), this);
		}
		analytics = new AnalyticsTracker(this);
		analytics.logUnused("SPIRITUALITY_DASHBOARD");

		displayMetrics = getBaseContext().getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so it is initialised only on first use.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}

		// One placeholder covers loading, empty URI and failure. RGB_565 uses two bytes per pixel
		// instead of four.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.banner_placeholder)
				.showImageForEmptyUri(R.drawable.banner_placeholder)
				.showImageOnFail(R.drawable.banner_placeholder)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// Must run before the pager is built, because setupViewPager passes numFragments to the
		// adapter.
		setupDimensions();

		bannerImage = findViewById(R.id.bannerimage);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		tabLayout = findViewById(R.id.navig_tab);
		tabShadow = findViewById(R.id.navig_tab_shadow);
		headerView = findViewById(R.id.header);

		// A screen restored from saved state closes instead of loading again; only a fresh start
		// runs the task. THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead
		// of queuing on the serial default.
		if (savedInstanceState != null) {
			finish();

		} else {
			new LoadStoriesTask().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	protected void setupDimensions() {
		int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
		minHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		// The header may slide up until only the tab strip shows. For example, a 200px minimum
		// header and a 48px tab give -152.
		minHeaderTranslation = -minHeaderHeight + tabHeight;
		// Exactly one page, which matches the single case the adapter handles.
		numFragments = 1;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putFloat("image_translation_y", bannerImage.getTranslationY());
		outState.putFloat("header_translation_y", headerView.getTranslationY());
		outState.putFloat("shadow_translation_y",
				tabShadow.getTranslationY());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void setupViewPager() {
		// The adapter is created once and reused if the pager is set up again.
		if (pagerAdapter == null) {
			pagerAdapter = new StoryPagerAdapter(getSupportFragmentManager(), numFragments);
		}

		viewPager.setAdapter(pagerAdapter);
		tabLayout.setOnPageChangeListener(getPageChangeListener());
		tabLayout.setViewPager(viewPager);
	}

	@Override
	protected void updateHeaderOffset(int scrollY) {
		// Clamps the header offset. With a limit of -152, scrollY 100 gives -100 and scrollY 300
		// gives -152. The banner then gets +50.67, a third of the offset in the opposite
		// direction, which produces the parallax.
		float headerTransY = Math.max(-scrollY, minHeaderTranslation);
		headerView.setTranslationY(headerTransY);
		tabShadow.setTranslationY(headerTransY);
		bannerImage.setTranslationY(-headerTransY / 3);
	}

	/**
	 * Static nested class, so it reads the activity's static fields rather than instance state.
	 */
	private static class StoryPagerAdapter extends ParallaxPagerAdapter {

		public StoryPagerAdapter(FragmentManager fm, int count) {
			super(fm, count);
		}

		@Override
		public Fragment getItem(int position) {

			Bundle b;

			switch (position) {
			case 0:
				b = new Bundle();
				// Hands the shared list to the fragment as a Serializable. Any position other than
				// 0 throws, because numFragments is 1.
				b.putSerializable("set_one", getStories());
				b.putInt("pos", 0);
				return StoryListFragment.newInstance(b);

			default:
				throw new IllegalArgumentException("Wrong page given " + position);
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return storyCategory;
			default:
				throw new IllegalArgumentException(
						"wrong position for the fragment ");
			}
		}
	}

	/**
	 * Asynchronously loads the story categories from the server. Upon completion,
	 * sets up the pager or closes the screen if nothing was loaded.
	 */
	public class LoadStoriesTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the content and shows the spinner. It also resets stories so the list holds
			// only this load's items.
			findViewById(R.id.visible_container).setVisibility(View.GONE);
			findViewById(R.id.progress_async).setVisibility(View.VISIBLE);
			stories = new ArrayList<StoryItem>();
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			// Always returns null. Results reach the UI only through the activity fields set by
			// loadStoryCategories, so applyStories ignores its argument.
			loadStoryCategories();
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			applyStories(result);
		}

		protected void applyStories(ArrayList<HashMap<String, String>> result) {
			// The banner is requested even when the load failed; the image options supply the
			// placeholder.
			imageLoader.displayImage(headerImageUrl, bannerImage, imageOptions);

			// A non-empty list also means the header and ad settings were parsed, because those
			// are read before the item loop.
			if (stories.size() != 0) {
				setupViewPager();
				findViewById(R.id.visible_container).setVisibility(View.VISIBLE);
				findViewById(R.id.progress_async).setVisibility(View.GONE);

				if (!yearlySubscribed) {
					CalendarApp.setModuleAdsDisplaySettings(adSetting);
					// the ad setting is a '-' separated list of values
					dateParts = CalendarApp.getModuleAdsDisplaySettings().split("-");
					// The interstitial is preloaded only when the load status is "N", that is, not
					// already loaded.
					if(Integer.parseInt(dateParts[1]) == 1 && CalendarApp.getModuleInterstialLoadStatus().equalsIgnoreCase("N")){
						(new BaseActivity() {}).InitiateModuleInterstitialAd();
					}
					CalendarApp.setAdInterval(Integer.parseInt(dateParts[3]));
				}
			} else {
				// Reached on a null response, an empty list, or a JSON error before the first item
				// was added.
				Toast.makeText(getApplicationContext(),
						"Error in Network Connection. Please try again.",
						Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	/**
	 * Click handler for the close view. It matches onBackPressed: an interstitial is tried only
	 * for unsubscribed users whose ad settings were parsed.
	 */
	public void finishActivity(View v) {
		if (!yearlySubscribed) {
			if (dateParts != null){
				showInterstitial();
			}
		}
		finish();
	}

	public static ArrayList<StoryItem> getStories() {
		return stories;
	}

	/**
	 * Runs on the background thread from doInBackground and fills the fields that applyStories
	 * reads afterwards.
	 */
	public void loadStoryCategories() {
		JSONObject json;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("startIndex", String
				.valueOf(startIndex)));
		int versionCode = 0;
		UserInfoProvider appDetails = new UserInfoProvider(this);
		params.add(new BasicNameValuePair("appDetails", appDetails.getAppInfoJson()));
		params.add(new BasicNameValuePair("userDetails", appDetails.getUserInfoJson()));

		HttpRequester httpRequester = new HttpRequester();
		UrlProvider myConstants = new UrlProvider(this);
		String envURL = myConstants.resolveUrl("OTC");
		String url = envURL + "/apps/api/get_story_categories.php";

		String jsonString = httpRequester.executeRequest(url, "POST", params);

		// A null response leaves stories empty, which sends applyStories down its closing path.
		if (jsonString != null) {
			try {
				try {
					// The version code selects this build's ad-settings entry. If the package
					// lookup fails it stays 0, and key "0" is used.
					PackageManager manager = this.getPackageManager();
					PackageInfo info = manager.getPackageInfo(
							getPackageName(), 0);
					versionCode = info.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				json = new JSONObject(jsonString);
				JSONObject data = json.getJSONObject("data");
				JSONObject dashboardData = data.getJSONObject("dashboard");
				JSONObject headerData = data.getJSONObject("header");
				JSONObject adSettings = data.getJSONObject("adSettings");
				JSONArray arrData = dashboardData.getJSONArray("list");
				JSONObject actionData = headerData.getJSONObject("action");

				// getString throws if there is no entry for this version, which aborts the parse
				// before any story is added.
				adSetting = adSettings
						.getString(String.valueOf(versionCode));
				headerImageUrl = headerData.getString("imgUrl");
				promoActionType = actionData.getString("actionType");
				promoData = actionData.getString("data");

				int nSize = arrData.length();

				if (nSize != 0) {
					for (int i = 0; i < nSize; i++) {

						JSONObject nObj = arrData.getJSONObject(i);
						// Retrieve JSON Objects

						String title, subTitle, author, rsCount, subText, btnText;
						// Tamil text goes through TextConverter for display in the Bamini font.
						// rsCount is kept raw in both languages.
						if(!englishView){
							title = TextConverter.convert(nObj.getString("title"));
							subTitle = TextConverter.convert(nObj.getString("subTitle"));
							author = TextConverter.convert(nObj.getString("author"));
							rsCount = nObj.getString("rsCount");
							subText = TextConverter.convert(nObj.getString("subText"));
							btnText = TextConverter.convert(nObj.getString("btnText"));
						}else{
							title = nObj.getString("title");
							subTitle = nObj.getString("subTitle");
							author = nObj.getString("author");
							rsCount = nObj.getString("rsCount");
							subText = nObj.getString("subText");
							btnText = nObj.getString("btnText");
						}

						String catCode = nObj.getString("catCode");
						String imgUrl = nObj.getString("imgUrl");
						String canShowAuthInfo = nObj.getString("canShowAuthInfo");
						String textToShare = nObj.getString("textShare");
						String canShowContactInfo = nObj.getString("canShowContactInfo");

						// The author fields stay empty strings unless canShowAuthInfo is "Y". In
						// that case they hold the JSON text of the nested objects.
						String aContact = "", aEmail = "", aInfo = "";
						if (canShowAuthInfo.equalsIgnoreCase("Y")){
							aContact = nObj.getJSONObject("aContact").toString();
							aEmail = nObj.getJSONObject("aEmail").toString();
							aInfo = nObj.getJSONObject("aInfo").toString();
						}

						StoryItem story = new StoryItem(title, subTitle, author,
								rsCount, catCode, imgUrl, subText, btnText,
								canShowAuthInfo, aInfo, aContact, aEmail,
								canShowContactInfo, textToShare);

						// Add StoryItem to stories here
						stories.add(story);

					} // Ends for loop
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} // ends if json stories
	}

	/**
	 * Click handler for the header. A server actionType of "N0" leaves the click doing nothing.
	 */
	public void PromoFunction(View view){
		if(!promoActionType.equalsIgnoreCase("N0")){
			new PromoFunction().setPromotion(promoActionType, promoData, this);
		}
	}

	@Override
	public void onBackPressed(){
		if (!yearlySubscribed) {
			if (dateParts != null){
				showInterstitial();
			}
		}
		finish();
	}

	/**
	 * Callers check that dateParts is non-null first; part 1 equal to 1 allows the interstitial.
	 */
	public void showInterstitial(){
		if(Integer.parseInt(dateParts[1]) == 1){
			(new BaseActivity() {}).LoadModuleInterstitialAd();
		}
	}

	/**
	 * The clicked view's tag must hold JSON text, and the view id picks the action. Phone and mail
	 * tags need value, canTrackAuthInfo and analyticsValue; mail also needs subject and bodyText.
	 * Info and image tags need info, aEmail, aContact and canShowContactInfo.
	 */
	public void authorContact(View v){

		JSONObject authorObj;

		try{
			authorObj = new JSONObject(v.getTag().toString());

			if(authorObj != null){

				if(v.getId() == R.id.author_phone_info){
					IntentUtils.dial(this, authorObj.getString("value"));
					// Analytics is logged only when the tag's canTrackAuthInfo is "Y".
					if(authorObj.getString("canTrackAuthInfo").equalsIgnoreCase("Y")){
						analytics.logCustomEvent("SPIRITUALITY_DASHBOARD", "button_press", authorObj.getString("analyticsValue"), 0L);
					}
				}
				else if(v.getId() == R.id.author_mail_info){
					IntentUtils.sendEmail(this, authorObj.getString("value"), authorObj.getString("subject"), authorObj.getString("bodyText"));

					if(authorObj.getString("canTrackAuthInfo").equalsIgnoreCase("Y")){
						analytics.logCustomEvent("SPIRITUALITY_DASHBOARD", "button_press", authorObj.getString("analyticsValue"), 0L);
					}
				}
				else if(v.getId() == R.id.author_info || v.getId() == R.id.author_image){
					JSONObject infoObject = authorObj.getJSONObject("info");
					showAuthorDialog(this, englishView, infoObject.getString("name"), infoObject.getString("sDesc"), infoObject.getString("desc"),
							infoObject.getString("imgUrl"), authorObj.getJSONObject("aEmail"), authorObj.getJSONObject("aContact"), authorObj.getString("canShowContactInfo"));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void showAuthorDialog(Context context, boolean isEnglish, String name, String shortDesc, String desc, String imgUrl, final JSONObject aEmail, final JSONObject aContact, String canShowContactInfo){

		final Dialog dialog;
		dialog = new Dialog(context, android.R.style.Theme_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_alert_dialog);
		TextView alertTitle = dialog.findViewById(R.id.alertTitle);
		TextView shortDescription = dialog.findViewById(R.id.alertShortDesc);
		TextView alertDesc = dialog.findViewById(R.id.alertDesc);
		ImageView alertBtn = dialog.findViewById(R.id.alertBtn);
		ImageView profilePic = dialog.findViewById(R.id.imgcontainer);
		LinearLayout authorEmail = dialog.findViewById(R.id.author_email);
		LinearLayout authorPhone = dialog.findViewById(R.id.author_phone);
		LinearLayout authorContainer = dialog.findViewById(R.id.author_info_container);

		// Hides the phone and email row unless the story allows contact info.
		if(canShowContactInfo.equalsIgnoreCase("Y")){
			authorContainer.setVisibility(View.VISIBLE);
		}else{
			authorContainer.setVisibility(View.GONE);
		}

		// The listeners capture the JSON objects passed in, so each dialog dials or emails the
		// author it was opened for.
		authorPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					IntentUtils.dial(StoriesDashboardList.this, aContact.getString("value"));
					if(aContact.getString("canTrackAuthInfo").equalsIgnoreCase("Y")){
						analytics.logCustomEvent("SPIRITUALITY_DASHBOARD", "button_press",aContact.getString("analyticsValue"), 0L);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		authorEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					IntentUtils.sendEmail(StoriesDashboardList.this, aEmail.getString("value"), aEmail.getString("subject"), aEmail.getString("bodyText"));
					if(aEmail.getString("canTrackAuthInfo").equalsIgnoreCase("Y")){
						analytics.logCustomEvent("SPIRITUALITY_DASHBOARD", "button_press", aEmail.getString("analyticsValue"), 0L);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		DisplayImageOptions alertImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.stories_holder_sq)
				.showImageForEmptyUri(R.drawable.stories_holder_sq)
				.showImageOnFail(R.drawable.stories_holder_sq)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();

		imageLoader.displayImage(imgUrl, profilePic, alertImageOptions);

		// INVISIBLE rather than GONE keeps the short description's space in the layout.
		if(shortDesc.isEmpty()){
			shortDescription.setVisibility(View.INVISIBLE);
		}else{
			shortDescription.setVisibility(View.VISIBLE);
		}

		// Tamil uses the Bamini typeface and TextConverter. English turns each "NLN" marker into a
		// line break and trims the text.
		if(!isEnglish){
			Typeface tf = TypefaceCache.getTypeface("fonts/Bamini.ttf",context);
			alertTitle.setTypeface(tf, Typeface.BOLD);
			shortDescription.setTypeface(tf, Typeface.BOLD);
			alertDesc.setTypeface(tf);
			alertTitle.setText(TextConverter.convert(name));
			shortDescription.setText(TextConverter.convert(shortDesc));
			alertDesc.setText(TextConverter.convert(desc));
		}else{
			alertTitle.setText(name.trim());
			alertTitle.setTypeface(null, Typeface.BOLD);
			shortDescription.setTypeface(null, Typeface.BOLD);
			shortDescription.setText(shortDesc.replace("NLN","\n").trim());
			alertDesc.setText(desc.replace("NLN","\n").trim());
		}

		// Makes the dialog full width; this is set after setContentView and before show.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		alertBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Only a hint to the runtime to collect garbage; it does not force a collection.
		System.gc();
	}
}
