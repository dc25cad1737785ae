/*
 * Shows a banner header above two swipeable song-list tabs (latest and popular) for the author id
 * passed in the launching intent. onCreate picks the layout and tab titles from the ENGLISH_VIEW
 * preference, prepares the image loader and header sizes, then starts FetchDashboardTask. That
 * task runs fetchSongs on a pool thread to POST the request and parse the JSON reply into two
 * lists plus header data. onPostExecute copies the lists into static fields and then builds the
 * pager, whose static adapter reads them and the titles through static getters, so setupViewPager
 * must run only after those fields are set. If both lists come back empty, the activity shows a
 * toast and finishes.
 */
package com.dranevia.tamilcalendar.music;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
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
import com.dranevia.utils.AppIdProvider;
import com.dranevia.utils.TextConverter;
import com.dranevia.utils.HttpRequester;
import com.dranevia.utils.UrlProvider;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.AppSettings;
import com.dranevia.tamilcalendar.parallax.ParallaxActivity;
import com.dranevia.tamilcalendar.parallax.ParallaxPagerAdapter;
import com.dranevia.tamilcalendar.parallax.slidingTab.SlidingTabLayout;
import com.dranevia.tamilcalendar.PromoFunction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarnaticCategoryDashboardList extends ParallaxActivity {
	TextView titleView;
	int screenWidth;
	int screenHeight;
	DisplayMetrics displayMetrics;
	String deviceInfo;
	/**
	 * Static so the static pager adapter can reach them through the getters. FetchDashboardTask
	 * fills this instance's own lists on the worker thread and sets both once the fetch finishes.
	 */
	static List<SongItem> latestSongs;
	static List<SongItem> popularSongs;
	/**
	 * Worker-side lists: recreated in onPreExecute, filled by fetchSongs off the main thread, then
	 * handed to the static fields in onPostExecute.
	 */
	List<SongItem> fetchedLatestSongs;
	List<SongItem> fetchedPopularSongs;
	/**
	 * When true, English layouts are used and server text is shown as received; otherwise titles,
	 * authors and popup text go through TextConverter.convert.
	 */
	boolean englishView;
	String imageUrl;
	/**
	 * Sent as the startIndex request parameter; it stays 0 here, so the first page of each list is
	 * requested.
	 */
	int startIndex=0;
	DisplayImageOptions options=null;
	ImageLoader imageLoader=null;
	/**
	 * Static because the static pager adapter's getPageTitle reads them directly; onCreate sets
	 * them before any adapter exists.
	 */
	static String latestTitle;
	static String popularTitle;
	static String singerTitle;
	/**
	 * Taken from the "authorId" intent extra in onCreate and sent with the request; getAuthorId
	 * exposes it to other classes.
	 */
	static String authorId;
	/**
	 * Header promo action type and payload; until fetchSongs parses a header action, the "N0"
	 * default makes PromoFunction do nothing.
	 */
	String promoActionType = "N0";
	String promoData = "";
	/**
	 * Starts empty, so the title view stays blank until the fetch completes and onPostExecute sets
	 * it.
	 */
	String headerTitle="";
	private ImageView image;
	private SlidingTabLayout tabLayout;
	private View shadowView;
	public static String getAuthorId()
	{
		return authorId;
	}

	public static List<SongItem> getLatestSongs()
	{
		return latestSongs;
	}

	public static List<SongItem> getPopularSongs()
	{
		return popularSongs;
	}
	SharedPreferences prefs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs=PreferenceManager.getDefaultSharedPreferences(this);
		englishView=prefs.getBoolean("ENGLISH_VIEW", false);
		authorId=getIntent().getStringExtra("authorId");
		if(!englishView){
			setContentView(R.layout.carnatic_activity_main);
			latestTitle=getString(R.string.latest);
			popularTitle=getString(R.string.popular);
			singerTitle=getString(R.string.singer);
		}
		else{
			setContentView(R.layout.carnatic_activity_main_en);
			latestTitle=getString(R.string.latest_en);
			popularTitle=getString(R.string.popular_en);
			singerTitle=getString(R.string.singer_en);
		}
		AppIdProvider appIdProvider=new AppIdProvider();
		deviceInfo=appIdProvider.getDeviceId(this);
		ImageView mainMenu=findViewById(R.id.main_menu);
		mainMenu.setImageResource(R.drawable.back);
		titleView=findViewById(R.id.carnatic_title);
		titleView.setText(headerTitle);
		AnalyticsTracker analyticsTracker=new AnalyticsTracker(this);
		analyticsTracker.logUnused("DEVOTIONAL_DASHBOARD");
		displayMetrics = getBaseContext().getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		imageLoader=ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so it is initialised only the first time any
		// screen needs it.
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(CarnaticCategoryDashboardList.this));

		// Placeholder for loading, empty URI and failure alike; RGB_565 uses 2 bytes per pixel
		// instead of 4, and the bitmap fades in over 300 ms.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.showImageOnLoading(R.drawable.banner_placeholder)
		.showImageForEmptyUri(R.drawable.banner_placeholder)
		.showImageOnFail(R.drawable.banner_placeholder)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();		
		setupDimensions();
		image = findViewById(R.id.bannerimage);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		tabLayout = findViewById(R.id.navig_tab);
		shadowView = findViewById(R.id.navig_tab_shadow);
		headerView = findViewById(R.id.header);
		// A recreated activity is closed instead of refetching, so the network fetch runs only on
		// a fresh launch.
		if (savedInstanceState != null) {
			finish();
		} else {
			// THREAD_POOL_EXECUTOR lets this fetch run alongside other AsyncTasks instead of
			// queuing on the serial default executor.
			new FetchDashboardTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	@Override
	protected void setupDimensions() {
		int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
		minHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
		headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		// Bounds how far the header may slide up: with a 200 px minimum header and a 48 px tab
		// strip this is -152.
		minHeaderTranslation = -minHeaderHeight + tabHeight;
		// Two pages, matching the two cases handled by getItem and getPageTitle.
		numFragments = 2;
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Save fixed views positions.
		outState.putFloat("image_translation_y", image.getTranslationY());
		outState.putFloat("header_translation_y", headerView.getTranslationY());
		outState.putFloat("shadow_translation_y", shadowView.getTranslationY());
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void setupViewPager() {
		// The adapter is created once and reused if setupViewPager runs again.
		if (pagerAdapter == null) {
			pagerAdapter = new DashboardPagerAdapter(getSupportFragmentManager(), numFragments);
		}
		viewPager.setAdapter(pagerAdapter);
		// The tab strip forwards page changes to the listener from the parallax base class, then
		// binds to the pager for its tab titles.
		tabLayout.setOnPageChangeListener(getPageChangeListener());
		tabLayout.setViewPager(viewPager);
	}

	@Override
	protected void updateHeaderOffset(int offset) {
		// Clamps the scroll offset: with minHeaderTranslation -152, an offset of 100 gives -100,
		// and 300 gives -152. The banner moves a third as far the other way (+33.3 for -100),
		// which creates the parallax effect.
		float minHeightOffset = Math.max(-offset, minHeaderTranslation);
		headerView.setTranslationY(minHeightOffset);
		shadowView.setTranslationY(minHeightOffset);
		image.setTranslationY(-minHeightOffset / 3);
	}
	/**
	 * Static nested class, so it holds no reference to the activity; it reads the song lists and
	 * titles only through the outer class's static members.
	 */
	private static class DashboardPagerAdapter extends ParallaxPagerAdapter {
		public DashboardPagerAdapter(FragmentManager fm, int pageCount) {
			super(fm, pageCount);
		}
		@Override
		public Fragment getItem(int position) {
			// Each page gets its list under its own key ("set_one" or "set_two"), its index as
			// "pos" and "isCat" set to "Y". The Serializable cast holds because the lists are
			// created as ArrayList in onPreExecute.
			Fragment fragment = null;
			switch (position) {
			case 0:
				Bundle firstScreen = new Bundle();
				firstScreen.putSerializable("set_one",(Serializable) getLatestSongs());
				firstScreen.putInt("pos", 0);
				firstScreen.putString("isCat", "Y");
				fragment = SongListFragment.newInstance(firstScreen);
				break;
			case 1:
				Bundle secondScreen = new Bundle();
				secondScreen.putSerializable("set_two", (Serializable) getPopularSongs());
				secondScreen.putInt("pos", 1);
				secondScreen.putString("isCat", "Y");
				fragment = SongListFragment.newInstance(secondScreen);
				break;
			default:
				// Positions beyond 1 throw, since numFragments is fixed at 2.
				throw new IllegalArgumentException("Wrong page given " + position);
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title;
			switch (position) {
			case 0:
				title = latestTitle;
				break;
			case 1:
				title = popularTitle;
				break;
			default:
				throw new IllegalArgumentException("wrong position for the fragment in vehicle page");
			}
			return title;
		}
	}

	/**
	 * Has the View-parameter signature that layout onClick attributes require; it simply closes
	 * the screen.
	 */
	public void finishActivity(View view){
		finish();
	}

	/**
	 * Runs on the worker thread and blocks on the HTTP call. Besides filling the two fetched
	 * lists, it sets the promo fields, imageUrl and headerTitle, and stores the pagination state
	 * in AppSettings. A null response adds nothing, which leads onPostExecute to its error branch.
	 */
	public void fetchSongs(){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("startIndex",String.valueOf(startIndex)));
		nameValuePairs.add(new BasicNameValuePair("authorId",authorId));
		UserInfoProvider appDetails= new UserInfoProvider(CarnaticCategoryDashboardList.this);
		nameValuePairs.add(new BasicNameValuePair("appDetails",appDetails.getAppInfoJson()));
		nameValuePairs.add(new BasicNameValuePair("userDetails",appDetails.getUserInfoJson()));
		HttpRequester httpReq=new HttpRequester();
		UrlProvider serverConfig = new UrlProvider(CarnaticCategoryDashboardList.this);
		// The base address comes from UrlProvider under the key "OTC", followed by a fixed API
		// path.
		String url=serverConfig.resolveUrl("OTC")+"/apps/api/get_carnatic_songs.php";
		String response = httpReq.executeRequest(url,"POST",nameValuePairs);
		try {
			if(response!=null){
				SongItem songItem;
				JSONObject jsonObject=new JSONObject(response);
				JSONObject actualJasonObj=jsonObject.getJSONObject("data");
				JSONObject latestObj=actualJasonObj.getJSONObject("latest");
				JSONObject popularObj=actualJasonObj.getJSONObject("popular");
				JSONObject headerObj=actualJasonObj.getJSONObject("header");
				JSONArray latestArray=latestObj.getJSONArray("list");
				JSONArray popularArray=popularObj.getJSONArray("list");
				// Stores each list's end index and load-more flag in AppSettings so that later
				// pages can continue from where this response stopped.
				AppSettings.setLatestEndIndex(latestObj.getInt("endIndex"));
				AppSettings.setLatestLoadMore(latestObj.getString("loadMore"));
				AppSettings.setPopularEndIndex(popularObj.getInt("endIndex"));
				AppSettings.setPopularLoadMore(popularObj.getString("loadMore"));
				JSONObject action=headerObj.getJSONObject("action");
				promoActionType=action.getString("actionType");
				promoData=action.getString("data");
				imageUrl=headerObj.getString("imgUrl");
				headerTitle=headerObj.getString("title");
				int latestLength=latestArray.length();
				int popularLength = popularArray.length();
				if(latestLength!=0){
					for (int i = 0; i < latestLength; i++) {
						JSONObject c = latestArray.getJSONObject(i);
						String title="";
						String subTitle="";
						String author="";
						String categoryCode="";
						String latestImageSeq="";
						String latestSongCount="";
						String isCanUpdate="";
						String shareTitle="";
						String shareSubTitle="";
						String isInfo="";
						String infoDetails="";
						String thumbImg="";
						String zoomImg="";
						String audioUrl="";
						String audioViewCount="";
						String codeValue="";
						String tracker ="";
						boolean isAdItem=false;
						String  adNW="";
						// An isAd value of "Y" (any case) marks an ad slot; such items keep empty
						// strings for every song field and carry only the ad network.
						if(c.getString("isAd").equalsIgnoreCase("Y")){
							isAdItem=true;
							adNW=c.getString("adNw");
						}
						// Ad entries only carry the ad network; song fields stay empty
						if(!isAdItem){
							// Only the displayed title, subtitle and author are converted; the
							// share fields below use the raw server text.
							if(!englishView){
								title=TextConverter.convert(c.getString("title"));
								subTitle=TextConverter.convert(c.getString("subTitle"));
								author=TextConverter.convert(c.getString("author"));
							}
							else{
								title=c.getString("title");
								subTitle=c.getString("subTitle");
								author=c.getString("author");
							}
							categoryCode=c.getString("catCode");
							latestImageSeq=c.getString("imgSequence");
							latestSongCount=c.getString("aCntUpdOn");
							isCanUpdate=c.getString("aCntCanUpd");
							shareTitle=c.getString("title");
							// Joining and trimming avoids a stray space: an empty subTitle with
							// author "X" gives " X", which becomes "X".
							shareSubTitle=(c.getString("subTitle")+" "+c.getString("author")).trim();
							isInfo=c.getString("isInfo");
							JSONObject info=c.getJSONObject("info");
							infoDetails=info.getString("desc");
							thumbImg=c.getString("t_img");
							zoomImg=c.getString("z_img");
							audioUrl=c.getString("audioUrl");
							audioViewCount=c.getString("audioViews");
							codeValue=c.getString("code");
							tracker=c.getString("tracker");
						}
						songItem = new SongItem(title,subTitle,author,categoryCode,latestImageSeq,
								latestSongCount,isCanUpdate,shareTitle,shareSubTitle,isInfo,infoDetails,thumbImg,zoomImg,audioUrl,audioViewCount,codeValue,isAdItem,adNW,tracker);
						// A JSONException on any item jumps to the outer catch, so items already
						// added stay in the list. If it happens in the latest loop, the popular
						// list is never parsed.
						fetchedLatestSongs.add(songItem);
					}
				}

				// Same per-item parsing as the latest loop, but the results go into
				// fetchedPopularSongs.
				if(popularLength!=0){
					for (int i = 0; i < popularLength; i++) {
						JSONObject c = popularArray.getJSONObject(i);
						String title="";
						String subTitle="";
						String author="";
						String categoryCode="";
						String latestImageSeq="";
						String latestSongCount="";
						String isCanUpdate="";
						String shareTitle="";
						String shareSubTitle="";
						String isInfo="";
						String infoDetails="";
						String thumbImg="";
						String zoomImg="";
						String audioUrl="";
						String audioViewCount="";
						String codeValue="";
						String tracker ="";
						boolean isAdItem=false;
						String  adNW="";
						if(c.getString("isAd").equalsIgnoreCase("Y")){
							isAdItem=true;
							adNW=c.getString("adNw");
						}
						if(!isAdItem){
							if(!englishView){
								title=TextConverter.convert(c.getString("title"));
								subTitle=TextConverter.convert(c.getString("subTitle"));
								author=TextConverter.convert(c.getString("author"));
							}
							else{
								title=c.getString("title");
								subTitle=c.getString("subTitle");
								author=c.getString("author");
							}
							categoryCode=c.getString("catCode");
							latestImageSeq=c.getString("imgSequence");
							latestSongCount=c.getString("aCntUpdOn");
							isCanUpdate=c.getString("aCntCanUpd");
							shareTitle=c.getString("title");
							shareSubTitle=(c.getString("subTitle")+" "+c.getString("author")).trim();
							isInfo=c.getString("isInfo");
							JSONObject info=c.getJSONObject("info");
							infoDetails=info.getString("desc");
							thumbImg=c.getString("t_img");
							zoomImg=c.getString("z_img");
							audioUrl=c.getString("audioUrl");
							audioViewCount=c.getString("audioViews");
							codeValue=c.getString("code");
							tracker=c.getString("tracker");
						}
						songItem = new SongItem(title,subTitle,author,categoryCode,latestImageSeq,
								latestSongCount,isCanUpdate,shareTitle,shareSubTitle,isInfo,infoDetails,thumbImg,zoomImg,audioUrl,audioViewCount,codeValue,isAdItem,adNW,tracker);
						fetchedPopularSongs.add(songItem);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The declared result type is not used: doInBackground always returns null, and the data
	 * reaches onPostExecute through the activity's fields.
	 */
	public class FetchDashboardTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The content stays hidden and the spinner shows until onPostExecute decides between
			// the pager and the error toast.
			findViewById(R.id.visible_container).setVisibility(View.GONE);
			findViewById(R.id.progress_async).setVisibility(View.VISIBLE);
			// Fresh lists for each run, so a second execution never appends to data from an
			// earlier one.
			fetchedLatestSongs = new ArrayList<SongItem>();
			fetchedPopularSongs = new ArrayList<SongItem>();
		}
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			fetchSongs();
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> alMusicMenu) {
			// The banner request is made before the success check, so it also runs on the failure
			// branch.
			imageLoader.displayImage(imageUrl, image, options);
			// These must be assigned before setupViewPager, because the adapter's getItem reads
			// them through the static getters.
			latestSongs = fetchedLatestSongs;
			popularSongs = fetchedPopularSongs;
			// Only both lists being empty counts as a failure. The activity then shows the error
			// and closes.
			if(latestSongs.size()!=0 || popularSongs.size()!=0){
				if(!englishView){
					// headerTitle is stored raw by fetchSongs and converted here only for the
					// non-English view.
					titleView.setText(TextConverter.convert(headerTitle));
				}
				else{
					titleView.setText(headerTitle);
				}
				setupViewPager();
				findViewById(R.id.visible_container).setVisibility(View.VISIBLE);
				findViewById(R.id.progress_async).setVisibility(View.GONE);
			}
			else{
				Toast t=Toast.makeText(getApplicationContext(), "Error in Network Connection. Please try again.",Toast.LENGTH_LONG);
				t.show();
				finish();
			}

		}

	}

	public void PromoFunction(View view){
		// "N0" means the header has no promo action
		if(!promoActionType.equalsIgnoreCase("N0") && !promoActionType.isEmpty()){
			PromoFunction promo = new PromoFunction();
			promo.setPromotion(promoActionType, promoData, CarnaticCategoryDashboardList.this);
		}
	}


	/**
	 * Shows the given song text in a dialog without a title bar. Non-English text goes through
	 * TextConverter.convert, while English text has each "NLN" marker replaced with a line break.
	 */
	public void showPopup(String songs) {
		final Dialog dialog = new Dialog(CarnaticCategoryDashboardList.this, android.R.style.Theme_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(!englishView){
			dialog.setContentView(R.layout.carnatic_popup);
		}
		else{
			dialog.setContentView(R.layout.carnatic_popup_en);
		}
		TextView text = dialog.findViewById(R.id.songsview);
		if(!englishView){
		text.setText(TextConverter.convert(songs));
		}
		else{
			text.setText(songs.replace("NLN", "\n"));
		}
		// Makes the dialog span the full screen width and only as tall as its content.
		dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		TextView dialogButton = dialog.findViewById(R.id.cancelbtn);
		dialogButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	@Override
	public void onBackPressed() {
		// Back always closes this screen through finish, whatever state the pager or dialogs are
		// in.
		finish();
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		// System.gc only asks the runtime to collect and may be ignored.
		System.gc();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
