/*
 * Shows a three-tab temple dashboard (latest, popular, category) under a parallax banner header.
 * onCreate picks the Tamil or English layout and tab titles from the ENGLISH_VIEW preference, sets
 * up the image loader, then starts TempleLoadTask. The task resets the three static lists, runs
 * loadTempleData on a background thread to POST to the server and fill them, then shows the
 * banner, builds the view pager and applies the ad settings. The static tabs adapter reads those
 * lists through the static getters, so they must be filled before setupViewPager runs.
 * showTempleDialog turns a temple's detail JSON into a dialog with website, phone, mail and share
 * actions.
 */
package com.dranevia.tamilcalendar.temples;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.AppIdProvider;
import com.dranevia.utils.TextConverter;
import com.dranevia.utils.HttpRequester;
import com.dranevia.utils.UrlProvider;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.AppSettings;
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

public class TempleDashboardList extends ParallaxActivity {

	ProgressBar progressBar;
	/**
	 * Static so the static TempleTabsAdapter can reach them through the getters; each load
	 * replaces them in onPreExecute and fills them on the background thread.
	 */
	static ArrayList<TempleItem> latestTemples;
	static ArrayList<TempleItem> popularTemples;
	static ArrayList<TempleItem> categoryTemples;
	SharedPreferences prefs;
	/**
	 * Stays 0 in this class, so the request always asks the server for the first page.
	 */
	int startIndex = 0;
	String bannerUrl,userKey;
	DisplayImageOptions imageOptions = null;
	ImageLoader imageLoader = null;
	/**
	 * "N0" is the value PromoFunction treats as no promotion; adSettings holds the server's
	 * dash-separated ad string for this app's version code.
	 */
	String actionType = "N0",actionData,timing,email,shareText,websiteUrl,adSettings = "";
	boolean isEnglish,isYearlySubscribed;
	/**
	 * Static because the static adapter's getPageTitle reads them; onCreate sets them in the
	 * chosen language.
	 */
	static String latestTitle,popularTitle,categoryTitle;
	private ImageView bannerImage;
	private SlidingTabLayout tabLayout;
	private View tabShadow;
	/**
	 * Null until onPostExecute splits the ad settings; finishActivity and onBackPressed check for
	 * null before using it.
	 */
	String[] dateParts = null;
	
	public static ArrayList<TempleItem> getLatestTemples() {
		return latestTemples;
	}

	public static ArrayList<TempleItem> getPopularTemples() {
		return popularTemples;
	}

	public static ArrayList<TempleItem> getCategoryTemples() {
		return categoryTemples;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager
				.getDefaultSharedPreferences(TempleDashboardList.this);
		// False (the default) selects the Tamil layout, and server text is then passed through
		// TextConverter before display.
		isEnglish = prefs.getBoolean("ENGLISH_VIEW", false);
		if (!isEnglish)
			{setContentView(R.layout.temple_activity_main);
			latestTitle = getString(R.string.latest);
			popularTitle = getString(R.string.popular);
			categoryTitle = getString(R.string.category);
			
			}
		else
			{
				setContentView(R.layout.temple_activity_main_en);
				latestTitle = getString(R.string.latest_en);
				popularTitle = getString(R.string.popular_en);
				categoryTitle = getString(R.string.category_en);
				
				}
		progressBar = findViewById(R.id.progress_async);
		AppIdProvider appDetails = new AppIdProvider();
		userKey = appDetails.getDeviceId(TempleDashboardList.this);
		// The subscription flag lives in a separate private preferences file; a yearly subscriber
		// skips all interstitial handling below.
		SharedPreferences subscrPrefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
		isYearlySubscribed = subscrPrefs.getBoolean("YEARLY_SUBSCRIPTION", false);
		new AnalyticsTracker(TempleDashboardList.this).logUnused("TEMPLES_DASHBOARD");
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is initialised only the first time any
        // screen uses it.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
        // The placeholder covers loading, empty URI and failure, and RGB_565 halves bitmap memory
        // compared with ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.banner_placeholder)
                .showImageForEmptyUri(R.drawable.banner_placeholder)
                .showImageOnFail(R.drawable.banner_placeholder)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        // Must run before setupViewPager, since it sets numFragments, which the adapter and the
        // offscreen limit use.
        setupDimensions();
		bannerImage = findViewById(R.id.bannerimage);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		tabLayout = findViewById(R.id.navig_tab);
		tabShadow = findViewById(R.id.navig_tab_shadow);
		headerView = findViewById(R.id.header);
		// A recreated activity finishes instead of reloading; only a fresh start runs the load
		// task.
		if (savedInstanceState != null) {
			finish();
		} else {
			// The thread pool executor lets this load run alongside other AsyncTasks instead of
			// waiting behind them on the serial executor.
			new TempleLoadTask().executeOnExecutor(TempleLoadTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	@Override
	protected void setupDimensions() {
        int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
        minHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        // This is negative when the tab is shorter than the minimum header, e.g. tab 48px and
        // minimum header 200px give -152, so the header can slide up at most 152px.
        minHeaderTranslation = tabHeight - minHeaderHeight;

        numFragments = 3; //Number of tabs
    }
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putFloat("image_translation_y", bannerImage.getTranslationY());
        outState.putFloat("header_translation_y", headerView.getTranslationY());
        outState.putFloat("shadow_translation_y", tabShadow.getTranslationY());
        super.onSaveInstanceState(outState);
    }
	
	@Override
    protected void setupViewPager() {
        // The adapter is built once and reused if setupViewPager is called again.
        if (pagerAdapter == null) {
            pagerAdapter = new TempleTabsAdapter(getSupportFragmentManager(), numFragments);
        }

        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the tab count keeps all three fragments alive, so switching tabs never
        // rebuilds them.
        viewPager.setOffscreenPageLimit(numFragments);
        tabLayout.setOnPageChangeListener(getPageChangeListener());
        tabLayout.setViewPager(viewPager);
    }
	
	@Override
    protected void updateHeaderOffset(int yOffset) {
        // The offset is clamped at minHeaderTranslation, e.g. yOffset 100 gives -100 and the
        // banner moves down 33.3px, while yOffset 300 clamps to -152 and the banner stops at
        // 50.7px; moving the banner at a third of the speed gives the parallax.
        float newTranslationY = Math.max(-yOffset, minHeaderTranslation);
        headerView.setTranslationY(newTranslationY);
        tabShadow.setTranslationY(newTranslationY);
        bannerImage.setTranslationY(-newTranslationY / 3);
    }
	
	/**
	 * Static nested class, so it keeps no reference to the activity and gets its data only from
	 * the static lists and titles.
	 */
	private static class TempleTabsAdapter extends ParallaxPagerAdapter {

		public TempleTabsAdapter(FragmentManager fm, int fragmentsCount) {
			super(fm, fragmentsCount);
		}

		@Override
		public Fragment getItem(int position) {
			 // Each tab gets its list under its own key (set_one, set_two, set_three) plus its
			 // position; only the first two set isCat to "N". Any position past 2 throws.
			 switch (position) {
             case 0:
            	 Bundle data = new Bundle();
            	 data.putSerializable("set_one", getLatestTemples());
     			data.putInt("pos", 0);
     			data.putString("isCat", "N");
     			return TempleTabFragment.newInstance(data);
     		case 1:
     			Bundle popularData = new Bundle();
            	 popularData.putSerializable("set_two", getPopularTemples());
            	 popularData.putInt("pos", 1);
     			popularData.putString("isCat", "N");
     			return TempleTabFragment.newInstance(popularData);
     		case 2:
     			Bundle categoryData = new Bundle();
            	 categoryData.putSerializable("set_three", getCategoryTemples());
            	 categoryData.putInt("pos", 2);
     			return TempleTabFragment.newInstance(categoryData);
     		default:
     			throw new IllegalArgumentException("Wrong page given " + position);
			 }
		}
		
		@Override
	    public CharSequence getPageTitle(int position) {
		 switch (position) {
         case 0:
        	 return latestTitle;
         case 1:
        	 return popularTitle;
         case 2:
        	 return categoryTitle;
         default:
             throw new IllegalArgumentException("wrong position for the fragment in vehicle page");
         }
	    }
	}
	
	/**
	 * Inner class, so it can update the activity's views and fields; its result value is unused
	 * and everything is passed through fields.
	 */
	public class TempleLoadTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The content is hidden until the load finishes, and the progress bar shows meanwhile.
			findViewById(R.id.visible_container).setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
				// New lists each run keep a repeated load from appending to old results.
				latestTemples = new ArrayList<TempleItem>();
				popularTemples = new ArrayList<TempleItem>();
				categoryTemples = new ArrayList<TempleItem>();
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			loadTempleData();
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> file_url) {
			imageLoader.displayImage(bannerUrl, bannerImage,imageOptions);
			// Success needs both the latest and popular lists to be non-empty; an empty category
			// list is accepted. A null response or a parse error before the loops leaves them
			// empty and leads to the toast and finish.
			if(latestTemples.size() != 0 && popularTemples.size() != 0)
				{findViewById(R.id.visible_container).setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				setupViewPager();
				if(!isYearlySubscribed){
					// The string is stored and read back, then split on '-'; it needs at least
					// four parts with numeric second and fourth parts, or the parse throws. For
					// example "a-1-b-5" starts an interstitial if none is loaded yet ("N") and
					// sets the ad interval to 5.
					CalendarApp.setModuleAdsDisplaySettings(adSettings);
					dateParts = CalendarApp.getModuleAdsDisplaySettings().split("-");
					if(Integer.parseInt(dateParts[1]) == 1)
					 {
					  if(CalendarApp.getModuleInterstialLoadStatus().equalsIgnoreCase("N"))
					  	new BaseActivity() {}.InitiateModuleInterstitialAd();
					 }
					CalendarApp.setAdInterval(Integer.parseInt(dateParts[3]));
					}
				}
			else 
				{Toast.makeText(getApplicationContext(),
						"Error in Network Connection. Please try again.",
						Toast.LENGTH_LONG).show();
				finish();
				}
		}
		
	}

	public void loadTempleData() {
		// These POST fields always ask for the first page (startIndex) with category code 0, plus
		// app and user info as JSON strings.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("startIndex",String.valueOf(startIndex)));
		nameValuePairs.add(new BasicNameValuePair("catCode","0"));
		UserInfoProvider userDetails = new UserInfoProvider(TempleDashboardList.this);
		nameValuePairs.add(new BasicNameValuePair("appDetails", userDetails.getAppInfoJson()));
		nameValuePairs.add(new BasicNameValuePair("userDetails", userDetails.getUserInfoJson()));
		UrlProvider serverConfig = new UrlProvider(TempleDashboardList.this);
		// executeRequest returns the response body, or null, which is handled below.
		HttpRequester httpReq = new HttpRequester();
		// Getting JSON from URL
		String json = httpReq.executeRequest(serverConfig.resolveUrl("OTC") + "/apps/api/get_thirukovils.php",
				"POST", nameValuePairs);
		
		// A null response skips parsing, leaving all three lists empty.
		if (json != null) {
			try {
				// If the package lookup fails, code stays 0 and the ad settings are looked up
				// under "0".
				int code = 0;
				
				try {
					PackageInfo pinfo = getPackageManager().getPackageInfo(
							getPackageName(), 0);
					code = pinfo.versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				JSONObject jsonObj = new JSONObject(json);
				// The response must hold a data object with latest, popular, category, adSettings,
				// header and share; getJSONObject throws on any missing key, aborting the rest of
				// the parse.
				jsonObj = jsonObj.getJSONObject("data");
				// These locals shadow the static fields, so the loops below name the static lists
				// through the class.
				JSONObject latestTemples = jsonObj.getJSONObject("latest");
				JSONObject popularTemples = jsonObj.getJSONObject("popular");
				JSONObject categoryTemples = jsonObj.getJSONObject("category");
				//Ad settings for the installed version code
				JSONObject adObject = jsonObj.getJSONObject("adSettings");
				// The ad string is keyed by the installed version code as text, e.g. versionCode
				// 42 reads key "42".
				adSettings = adObject.getString(String.valueOf(code));
				
				// Getting JSON Array nodes
				JSONObject headerObj = jsonObj.getJSONObject("header");
				JSONArray latestTempleArray = latestTemples.getJSONArray("list");
				JSONArray popularTempleArray = popularTemples
						.getJSONArray("list");
				JSONArray categoryTempleArray = categoryTemples
						.getJSONArray("list");
				String answer = "";
				
				// Paging state for the latest and popular tabs goes into AppSettings; the category
				// block has none.
				AppSettings.setLatestEndIndex(latestTemples.getInt("endIndex"));
				AppSettings.setLatestLoadMore(latestTemples.getString("loadMore"));
				
				AppSettings.setPopularEndIndex(popularTemples.getInt("endIndex"));
				AppSettings.setPopularLoadMore(popularTemples.getString("loadMore"));
				
				JSONObject action = headerObj.getJSONObject("action");
				bannerUrl = headerObj.getString("imgUrl");
				actionType = action.getString("actionType");
				actionData = action.getString("data");
				
				//Getting the webview share
				JSONObject shareObject = jsonObj.getJSONObject("share");
				// commit writes synchronously, which is acceptable here since this runs off the
				// main thread.
				SharedPreferences.Editor editor = prefs.edit();
				answer = shareObject.getString("textShare");
				editor.putString("CAN_WEBVIEW_SHARE_SHOW",answer);
				editor.commit();
				
				int totalLatest = latestTempleArray.length();
				int totalPopular = popularTempleArray.length();
				int totalCategory = categoryTempleArray.length();
				if (totalLatest != 0) {
					for (int i = 0; i < totalLatest; i++) {
						JSONObject c = latestTempleArray.getJSONObject(i);
						// Ad rows keep empty strings for every field except adNw; the "Y" marker
						// is matched case-insensitively.
						String templeName = "",location="",webUrl="",info="",t_img="",textViews = "",adNw = "";
						boolean isAdd = false;
						answer = c.getString("isAd");
						if(answer.equalsIgnoreCase("Y"))
							{isAdd = true;
							adNw = c.getString("adNw");
							}
						if(!isAdd)
							{if (!isEnglish) {
							// In Tamil mode only the name and location are converted; URLs, info,
							// image and view counts stay raw.
							templeName = TextConverter.convert(c.getString("templeName"));
							location = TextConverter.convert(c.getString("location"));
							}else{
								templeName = c.getString("templeName");
								location = c.getString("location");
							}
							
							webUrl = c.getString("webUrl");
							info = c.getString("info");
							t_img = c.getString("t_img");
							textViews = c.getString("textViews");
							}
						TempleItem temple = new TempleItem(templeName, location,
								webUrl, info, t_img, textViews,isAdd,adNw);

						TempleDashboardList.latestTemples.add(temple);
					}
				}
				// Popular entries have the same shape as latest ones, ad rows included.
				if (totalPopular!= 0) {
					for (int i = 0; i < totalPopular; i++) {
						JSONObject c = popularTempleArray.getJSONObject(i);
						String templeName = "",location="",webUrl="",info="",t_img="",textViews = "",adNw = "";
						boolean isAdd = false;
						answer = c.getString("isAd");
						if(answer.equalsIgnoreCase("Y"))
							{isAdd = true;
							adNw = c.getString("adNw");
							}
						if(!isAdd)
							{
							if(!isEnglish)
							{templeName = TextConverter.convert(c.getString("templeName"));
							location = TextConverter.convert(c.getString("location"));
							}else{
								templeName = c.getString("templeName");
								location = c.getString("location");
							}
							
							webUrl = c.getString("webUrl");
							info = c.getString("info");
							t_img = c.getString("t_img");
							textViews = c.getString("textViews");
							}
						TempleItem temple = new TempleItem(templeName, location,
								webUrl, info, t_img, textViews,isAdd,adNw);
						TempleDashboardList.popularTemples.add(temple);
					}
				}
				if (totalCategory!= 0) {
					for (int i = 0; i < totalCategory; i++) {
						JSONObject c = categoryTempleArray.getJSONObject(i);
						// Category rows carry no ad marker and use the seven-argument TempleItem
						// constructor; the server keys differ from the locals, with subTitle
						// becoming subHeading and subText becoming subTitle.
						String title,subHeading,author,rsCount,catCode,headerImage,subTitle;
						if(!isEnglish)
							{title = TextConverter.convert(c.getString("title"));
							subHeading = TextConverter.convert(c.getString("subTitle"));
							author = TextConverter.convert(c.getString("author"));
							rsCount = c.getString("rsCount");
							subTitle = TextConverter.convert(c.getString("subText"));
							}else{
								title = c.getString("title");
								subHeading = c.getString("subTitle");
								author = c.getString("author");
								rsCount = c.getString("rsCount");
								subTitle = c.getString("subText");
							}
						
						catCode = c.getString("catCode");
						headerImage = c.getString("imgUrl");
                       
						TempleItem templeCategoryItem = new TempleItem(title, subHeading,
								author, rsCount, catCode, headerImage,subTitle);
						TempleDashboardList.categoryTemples.add(templeCategoryItem);
					}
				}
			} catch (JSONException e) {
				// A failure partway leaves the items already added in the lists; onPostExecute
				// judges success only by list sizes.
				e.printStackTrace();
			}
		}
	}

	
	//Function which handles the temple detail dialog box to show its details.
		public void showTempleDialog(String details)
		{		final Dialog dialog = new Dialog(TempleDashboardList.this,android.R.style.Theme_Dialog);
		// The title feature must be dropped before setContentView, or requestWindowFeature throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		    if(!isEnglish)
		    	dialog.setContentView(R.layout.temple_info_details);
			else
				dialog.setContentView(R.layout.temple_info_details_en);
		    try
		    {String address,contact,templeName;
			// These fields are reset for each dialog because the click listeners read them at
			// click time, not when the dialog is built.
			websiteUrl = timing = email = shareText = "";
		    JSONObject jsonObj = new JSONObject(details);
		    timing = jsonObj.optString("timing").trim();
			websiteUrl = jsonObj.optString("website").trim();
			email = jsonObj.optString("email").trim();
			address = jsonObj.optString("address").trim();
			contact = jsonObj.optString("contact").trim();
			templeName = jsonObj.optString("templeName").trim();
			// "NLN" in the server text marks a line break, e.g. "12 Car St NLN Madurai" shares as
			// two lines.
			shareText = templeName + "\n" + address.replace("NLN", "\n") + "\n" + timing.replace("NLN", "\n");
			//Spliting of multiple contact numbers 
			String[] Seperate = contact.split(",");
			int totalPhone = Seperate.length;
			ArrayList<String> phone = new ArrayList<String>();
			
			for(int k=0;k<totalPhone;k++)
			  
				if(!Seperate[k].trim().equalsIgnoreCase(""))
					phone.add(Seperate[k]);
				
		      TextView templenameview = dialog.findViewById(R.id.templenameview);
		      TextView address_text = dialog.findViewById(R.id.address);
		      RelativeLayout website = dialog.findViewById(R.id.website);
		      RelativeLayout openingHour = dialog.findViewById(R.id.openinghour_container);
		      TextView websiteTextView = dialog.findViewById(R.id.website_url);
		      TextView timingTextView = dialog.findViewById(R.id.openinghour);
		      
		       // An empty website hides both the row and its border; otherwise tapping opens the
		       // URL with ACTION_VIEW.
		       if(!websiteUrl.equalsIgnoreCase(""))
				{websiteTextView.setText(websiteUrl);
				website.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(View v) {
				    	 Intent i = new Intent(android.content.Intent.ACTION_VIEW);
				         i.setData(Uri.parse(websiteUrl.toString().trim()));
				         startActivity(i);
				    }
				});}
		       else
		    	   { website.setVisibility(View.GONE);
		    	     dialog.findViewById(R.id.web_border).setVisibility(View.GONE);
		    	   }
		       // Tamil text goes through TextConverter without the NLN replacement; English text
		       // has NLN replaced by newlines.
		       if(!isEnglish)
				{timingTextView.setText(TextConverter.convert(timing).trim());
				templenameview.setText(TextConverter.convert(templeName));
				address_text.setText(TextConverter.convert(address));
		       
				}else{
					timingTextView.setText(timing.replace("NLN", "\n").trim());
					templenameview.setText(templeName.replace("NLN", "\n"));
					address_text.setText(address.replace("NLN", "\n"));
				}
				
				LinearLayout phoneOne = dialog.findViewById(R.id.phoneone);
				LinearLayout phoneTwo = dialog.findViewById(R.id.phonetwo);
				LinearLayout mail = dialog.findViewById(R.id.mail);
				TextView phoneNumberOne = dialog.findViewById(R.id.textViewPhoneone);
				TextView phoneNumberTwo = dialog.findViewById(R.id.textViewPhonetwo);
				
				 // At most two numbers are shown; a third and later ones are dropped.
				 if(!phone.isEmpty())
				    {
				    	if(phone.size() == 1)
						 {phoneOne.setVisibility(View.VISIBLE);
						phoneTwo.setVisibility(View.GONE);
						phoneNumberOne.setText(phone.get(0));
						}
				    	if(phone.size() == 2 || phone.size() > 2)
						 {phoneOne.setVisibility(View.VISIBLE);
						  phoneTwo.setVisibility(View.VISIBLE);
						  phoneNumberOne.setText(phone.get(0));
						  phoneNumberTwo.setText(phone.get(1));
						  }
				    	dialog.findViewById(R.id.phone_border).setVisibility(View.VISIBLE);
				     }
				 else
				    {
					phoneOne.setVisibility(View.GONE);
					phoneTwo.setVisibility(View.GONE);
					dialog.findViewById(R.id.phone_border).setVisibility(View.GONE);
				    }
				    // This is the same view as mail, found again by id.
				    LinearLayout mailTo = dialog.findViewById(R.id.mail);
				    if(email.isEmpty())
				    {mailTo.setVisibility(View.GONE);
				     dialog.findViewById(R.id.email_border).setVisibility(View.GONE);
				    }
				    else
				    {
					mailTo.setVisibility(View.VISIBLE);
					dialog.findViewById(R.id.email_border).setVisibility(View.VISIBLE);
				    }
				    
				    if(timing.isEmpty())
				    { dialog.findViewById(R.id.openinghour_title).setVisibility(View.GONE);
					  dialog.findViewById(R.id.openinghour_border).setVisibility(View.GONE);
					  openingHour.setVisibility(View.GONE);
				    }
				    else
				    {dialog.findViewById(R.id.openinghour_title).setVisibility(View.VISIBLE);
					  dialog.findViewById(R.id.openinghour_border).setVisibility(View.VISIBLE);
					  openingHour.setVisibility(View.VISIBLE);
				    }
			phoneOne.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The number is read back from the row's TextView at click time, so it matches
					// what was displayed.
					String  phoneNumber = ((TextView)v.findViewById(R.id.textViewPhoneone)).getText().toString();
						dialPhone(phoneNumber);
				}
				});
			
			phoneTwo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String  phoneNumber = ((TextView)v.findViewById(R.id.textViewPhonetwo)).getText().toString();
					dialPhone(phoneNumber);
				}
				});
			mail.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						// Uses the email field as set by the latest dialog.
						Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("mailto:" + email));
		        		startActivity(i);
		        	}
				});
		    }
		    catch(Exception e)
		    {e.printStackTrace();}
		    
		    // Runs after the content is set; width fills the screen and height wraps the content.
		    dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		  
		    TextView dialogButton = dialog.findViewById(R.id.cancelbtn);
	        // if button is clicked, close the custom dialog
	        dialogButton.setOnClickListener(new View.OnClickListener() {
		    @Override
	            public void onClick(View v) {
	                dialog.dismiss();
	            }
	        });
	        
	        // Close and share are wired outside the try, so they still work if parsing the details
	        // fails.
	        LinearLayout templeShare = dialog.findViewById(R.id.templeshare);
	        templeShare.setOnClickListener(new View.OnClickListener() {
		    @Override
	            public void onClick(View v) {
	    	     Intent i = new Intent(android.content.Intent.ACTION_SEND); 
        	     i.setType("text/plain"); 
        	     // shareText is set only after a successful parse of the details, so a failed
        	     // parse shares empty text.
        	     i.putExtra(android.content.Intent.EXTRA_TEXT, shareText + "\n\n" + getString(R.string.app_promo_url)); 
        	     startActivity(i); 
	            }
	        });
	        dialog.show();
		}
		
		//Function which handles the dialer after clicking the phone numbers on temple info
		public void dialPhone(String phoneNumber)
		   {Intent intent = new Intent(Intent.ACTION_DIAL);
	        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
	        // place the call.
	        intent.setData(Uri.parse("tel:" + phoneNumber));
	        startActivity(intent);
		   }
		
		public void PromoFunction(View view)
	    {
	        // "N0" or an empty action type means the header has no promotion, so a banner tap does
	        // nothing.
	        if (!actionType.equalsIgnoreCase("N0") && !actionType.isEmpty()) {
	            new PromoFunction().setPromotion(actionType, actionData, TempleDashboardList.this);
	         }
	    }
		
		/**
		 * Takes a View so it can serve as a layout onClick handler; it mirrors onBackPressed.
		 */
		public void finishActivity(View view)
	    {if(!isYearlySubscribed)
	    	{if(dateParts!= null)
	    		showAdIfNeeded();}
	    	finish();
	    }
		
		public void showAdIfNeeded() {
			// Only a second part equal to 1 loads the interstitial.
			if(Integer.parseInt(dateParts[1]) == 1)
			 {
			 		new BaseActivity() {}.LoadModuleInterstitialAd();
			 }
		}
		
		@Override
		public void onBackPressed() {
			// Same exit path as finishActivity: a non-subscriber with parsed ad settings goes
			// through showAdIfNeeded first.
			if(!isYearlySubscribed)
				{if(dateParts!= null)
					showAdIfNeeded();}
			finish();
		}
      
		@Override
	    public void onResume() {
			super.onResume();
			
		}
	    
		@Override
	    public void onPause() {
	        super.onPause();
	       
	    }
	    
		@Override
	    public void onDestroy() {
	        super.onDestroy();
	        // Only asks the runtime for a collection; the static lists stay referenced after the
	        // activity is destroyed.
	        System.gc();
	    }
}
