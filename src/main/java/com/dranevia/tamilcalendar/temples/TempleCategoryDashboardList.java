/*
 * Loads one temple category from a server on a background thread and shows it as a two-tab
 * parallax screen under a banner header. onCreate chooses layouts and tab titles from the
 * ENGLISH_VIEW preference, sets up the image loader and starts LoadTemplesTask. Its background
 * step, loadTempleData, fills the static latest and popular lists and the header fields (title,
 * banner URL, promo action). onPostExecute then either closes the screen with a toast or shows the
 * title, the banner and the pager, whose adapter reads the same static lists. showTempleDetails
 * builds a contact dialog from a JSON string, and PromoFunction runs the header's action.
 */
package com.dranevia.tamilcalendar.temples;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.AppIdProvider;
import com.dranevia.utils.TextConverter;
import com.dranevia.utils.HttpRequester;
import com.dranevia.utils.UrlProvider;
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

public class TempleCategoryDashboardList extends ParallaxActivity {
	/**
	 * Static so the static adapter and the static getters can reach them without an activity
	 * reference. Each LoadTemplesTask replaces both lists in onPreExecute, so only the newest load
	 * is visible.
	 */
	static ArrayList<TempleItem> latestTemples, popularTemples;
	/**
	 * Set from the "categoryCode" intent extra in onCreate and later read on the background thread
	 * as the "catCode" request parameter.
	 */
	static String categoryCode;
	
	/**
	 * Nothing here changes it, so every request asks for the first page ("startIndex" 0).
	 */
	int startIndex = 0;
    TextView categoryNameView;
	String clientId,title="";
	String timing, websiteUrl, email, shareText;
	DisplayImageOptions displayOptions=null;
	ImageLoader imageLoader=null;
	/**
	 * actionType starts as "N0", which PromoFunction treats as "no action" until the server header
	 * supplies a real one.
	 */
	String imageUrl,actionType="N0",promoData;
	
	private ImageView bannerImage;
	private SlidingTabLayout tabLayout;
	private View tabShadow;
    /**
     * Read once in onCreate. It picks the layouts and tab titles, and decides whether server text
     * passes through TextConverter.
     */
    boolean englishView;
	
	/**
	 * Static because the static TemplePagerAdapter.getPageTitle reads them; onCreate sets them
	 * before any adapter exists.
	 */
	static String latestTitle, popularTitle;
	
	SharedPreferences preferences;
	
	/**
	 * Started once from onCreate. The task's result is always null, so success is judged only by
	 * whether the static lists were filled.
	 */
	public class LoadTemplesTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>  {
		@Override
	    protected void onPreExecute() {
		        super.onPreExecute();
		        // Content stays hidden behind the spinner until showResults decides the outcome.
		        findViewById(R.id.visible_container).setVisibility(View.GONE);
		        findViewById(R.id.progress_async).setVisibility(View.VISIBLE);
		        
		        // Fresh empty lists are made before the background step, so loadTempleData appends
		        // into empty lists and a failed request leaves them empty.
		        latestTemples = new ArrayList<TempleItem>();
		        popularTemples = new ArrayList<TempleItem>();		        	        
		}
		
	    @Override
	    protected ArrayList<HashMap<String, String>> doInBackground(Void ... params) {      
		        // loadTempleData reports through fields and the static lists rather than a return
		        // value.
		        loadTempleData();		       
		        return null;        
	    }
	    @Override
	    protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
		    	showResults(result);
	    }
	    
	    protected void showResults(ArrayList<HashMap<String, String>> result) {
		    	// A network failure, a parse error or an empty category all end here. For example,
		    	// 5 latest items and 0 popular items still show the toast and close the screen.
		    	if (latestTemples.size() == 0 || popularTemples.size() == 0) {
			    	Toast.makeText(getApplicationContext(), "Error in Network Connection. Please try again.", Toast.LENGTH_LONG).show();
			    	finish();
				} else {		
		    		if(!englishView) {
		    			// title was filled on the background thread; in Tamil view it passes
		    			// through TextConverter before display.
		    			categoryNameView.setText(TextConverter.convert(title));
		    		}
		    		else {
		    			categoryNameView.setText(title);
		    		}
		    		imageLoader.displayImage(imageUrl, bannerImage, displayOptions);
		    		// This must run after the lists are filled, because the adapter builds its
		    		// fragments from them.
		    		setupViewPager();	        	    	
			    	findViewById(R.id.visible_container).setVisibility(View.VISIBLE);
			    	findViewById(R.id.progress_async).setVisibility(View.GONE);		    		        
			    }
	    }    
	    
	}
	

	
	/**
	 * Static nested class, so it holds no activity reference. Its data comes only from the static
	 * getters and titles.
	 */
	private static class TemplePagerAdapter extends ParallaxPagerAdapter {
	    
		/**
		 * herderCount receives numFragments, which is 2, so the base adapter's count matches the
		 * two cases in getItem.
		 */
		public TemplePagerAdapter(FragmentManager fm, int herderCount) {
	        super(fm, herderCount);
	    }

		@Override
		public Fragment getItem(int position) {
			// Page 0 gets the latest list under "set_one" and page 1 the popular list under
			// "set_two". Both also get their index as "pos" and "isCat" "Y". Any other position
			// throws, so the page count must stay at 2.
			switch (position) {
		        case 0: {
		        	Bundle bundle = new Bundle();
		            bundle.putSerializable("set_one", getLatestTemples());
		            bundle.putInt("pos", 0);
		            bundle.putString("isCat", "Y");
		            return TempleTabFragment.newInstance(bundle);
			    }
		        case 1: {
		            Bundle bundle = new Bundle();
		            bundle.putSerializable("set_two", getPopularTemples());
		            bundle.putString("isCat", "Y");
		            bundle.putInt("pos", 1);
		            return TempleTabFragment.newInstance(bundle);
		        }			        
		       default:
		            throw new IllegalArgumentException("Wrong page given " + position);
			}
	    }

		@Override
		public CharSequence getPageTitle(int position) {
	        // Titles come from the static fields that onCreate set according to the language
	        // preference.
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
	
	public static String getCategoryCode() {
		return categoryCode;
	}

	public static ArrayList<TempleItem> getLatestTemples() {
		return latestTemples;
	}	
	
	public static ArrayList<TempleItem> getPopularTemples() {
		return popularTemples;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {        
    	super.onCreate(savedInstanceState);

    	preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // With the default false, the Tamil layouts and strings are used.
        englishView = preferences.getBoolean("ENGLISH_VIEW", false);
    	
    	categoryCode = getIntent().getStringExtra("categoryCode");	 
    	
    	// Layout and tab titles are chosen together so the tab labels match the layout language.
    	if(!englishView) {
			setContentView(R.layout.temple_activity_main);
			latestTitle = getString(R.string.latest);
	    	popularTitle = getString(R.string.popular);
		}
		else {
			setContentView(R.layout.temple_activity_main_en);
			latestTitle = getString(R.string.latest_en);
	    	popularTitle = getString(R.string.popular_en);
		}
    	clientId = new AppIdProvider().getDeviceId(this);
    	categoryNameView = findViewById(R.id.temple_category_name);
    	// title is still "" here; the real category name is written in showResults.
    	categoryNameView.setText(title);
    	
    	((ImageView)findViewById(R.id.main_menu)).setImageResource(R.drawable.back);
    	
    	// ImageLoader is a process-wide singleton, so it is initialised only the first time any
    	// screen reaches this point.
    	imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
        	imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
        
        // Banners are cached in memory and on disk, and the placeholder shows while loading, for
        // an empty URL and on failure. RGB_565 uses two bytes per pixel instead of four, and each
        // image fades in over 300 ms.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
    	.cacheOnDisk(true)
    	.imageScaleType(ImageScaleType.EXACTLY)
    	.showImageOnLoading(R.drawable.banner_placeholder)
    	.showImageForEmptyUri(R.drawable.banner_placeholder)
    	.showImageOnFail(R.drawable.banner_placeholder)
    	.bitmapConfig(Bitmap.Config.RGB_565)  //Set bitmap config 
    	.displayer(new FadeInBitmapDisplayer(300))
    	.build();

    	// This sets numFragments and the header sizes before setupViewPager and updateHeaderOffset
    	// use them.
    	setupDimensions();
    	bannerImage = findViewById(R.id.bannerimage);
    	// viewPager and headerView are fields of ParallaxActivity, assigned here for the base
    	// class's scroll handling.
    	viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.navig_tab);
    	tabShadow = findViewById(R.id.navig_tab_shadow);
        headerView = findViewById(R.id.header);
        

    	// An activity recreated from saved state closes at once instead of reloading; a fresh
    	// start launches the load.
    	if (savedInstanceState != null) {
    		finish();
        } else {
        	// The thread-pool executor lets the load run without waiting behind other AsyncTasks
        	// on the default serial executor.
        	new LoadTemplesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void setupDimensions() {
        int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
        minHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        // minHeaderTranslation is how far up the header may travel. For example, a 200 px minimum header
        // with a 48 px tab bar gives -152, so the tab strip stays in view.
        minHeaderTranslation = -minHeaderHeight + tabHeight;
        // Two tabs: latest and popular. This count must agree with TemplePagerAdapter's cases.
        numFragments = 2;        
    }	
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Save the current scroll positions
    	outState.putFloat("image_translation_y",bannerImage.getTranslationY());
        outState.putFloat("header_translation_y",headerView.getTranslationY());
        outState.putFloat("shadow_translation_y",tabShadow.getTranslationY());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setupViewPager() {
    	// The adapter is created once and reused if setupViewPager runs again.
    	if (pagerAdapter == null) {
    		pagerAdapter = new TemplePagerAdapter(getSupportFragmentManager(), numFragments);
        }
        viewPager.setAdapter(pagerAdapter);
        // The limit equals the page count, so both tab fragments stay alive while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(numFragments);
        // The base class's page-change listener is given to the tab strip before setViewPager
        // attaches the strip to the pager.
        tabLayout.setOnPageChangeListener(getPageChangeListener());
        tabLayout.setViewPager(viewPager);
    }

	@Override
    protected void updateHeaderOffset(int scrollOffset) {
        // The header follows the scroll but is clamped at minHeaderTranslation. With minHeaderTranslation -152, an
        // offset of 100 gives -100 and an offset of 300 gives -152. The banner moves the opposite
        // way by a third of that (100 gives +33.3), which produces the parallax.
        float headerTranslationY = Math.max(-scrollOffset, minHeaderTranslation);
        headerView.setTranslationY(headerTranslationY);
        tabShadow.setTranslationY(headerTranslationY);
        bannerImage.setTranslationY(-headerTranslationY /3);
    }
	
    /**
     * Public with a single View parameter, the signature a layout onClick attribute needs.
     */
    public void finishActivity(View v) {
		finish();			
	}
	
	/**
	 * Runs on the background thread and blocks on the network. It only fills fields and the static
	 * lists and never touches views; showResults reads them afterwards.
	 */
	public void loadTempleData() {
    	// Building Parameters
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("startIndex", String.valueOf(startIndex)));
        nameValuePairs.add(new BasicNameValuePair("catCode", categoryCode));
        UserInfoProvider appDetails=new UserInfoProvider(this);
        nameValuePairs.add(new BasicNameValuePair("appDetails", appDetails.getAppInfoJson()));
        nameValuePairs.add(new BasicNameValuePair("userDetails", appDetails.getUserInfoJson()));
        
        UrlProvider serverConfig=new UrlProvider(this);
		// The server base URL is resolved by the key "OTC" and the API path is appended.
		String url = serverConfig.resolveUrl("OTC")+"/apps/api/get_thirukovils.php";
		HttpRequester httpRequest = new HttpRequester();
		String response = httpRequest.executeRequest(url,"POST",nameValuePairs);
        
        JSONObject pagingResponse,pagingPopular,jsonTitle;
        JSONArray jArrayLatest,jArrayPopular; 
        int totalCount = 0,popularCount=0;
        String name,location,webUrl,imgPath,info,textViews,adNw;
		boolean isAd;

        // A null response skips parsing, the lists stay empty, and showResults closes the screen.
        if(response != null) {
        	try {
        		// The expected shape is data.latest and data.popular, each with list, endIndex and
        		// loadMore, plus data.header with imgUrl, title and action.actionType and
        		// action.data. Any missing key throws a JSONException, but items already added
        		// stay in the lists.
        		JSONObject json = new JSONObject(response);
            	json = json.getJSONObject("data");
        		pagingResponse = json.getJSONObject("latest");
        		pagingPopular = json.getJSONObject("popular");
        		jsonTitle = json.getJSONObject("header");
        		
        		jArrayLatest = pagingResponse.getJSONArray("list");
        		jArrayPopular = pagingPopular.getJSONArray("list");
        		
        		int endIndexLatest = pagingResponse.getInt("endIndex");
        		String loadMoreLatest = pagingResponse.getString("loadMore");
        		int endIndexPopular = pagingPopular.getInt("endIndex");
        		String loadMorePopular = pagingPopular.getString("loadMore");
        				
        		// Paging markers for both lists are handed to AppSettings; this class never reads
        		// them back.
        		AppSettings.setLatestEndIndex(endIndexLatest);
				AppSettings.setLatestLoadMore(loadMoreLatest);
				AppSettings.setPopularEndIndex(endIndexPopular);
				AppSettings.setPopularLoadMore(loadMorePopular);
				
        		
        		JSONObject tjsonActionType = jsonTitle.getJSONObject("action");
        		imageUrl=jsonTitle.getString("imgUrl");
        		actionType=tjsonActionType.getString("actionType");
        		promoData=tjsonActionType.getString("data");
        		title=jsonTitle.getString("title");
        		totalCount = jArrayLatest.length();
        		popularCount = jArrayPopular.length();
        		TempleItem templeItem;
        		if(totalCount != 0) {
        			for (int i = 0; i < totalCount; i++) {
            			// All fields reset to "" for each item, so an ad entry carries empty
            			// strings rather than the previous temple's values.
            			name=location=webUrl=imgPath=info=textViews= adNw = "";
            			JSONObject oneObject = jArrayLatest.getJSONObject(i);
            			// An item counts as an ad when "isAd" equals "Y" in any case. Ads keep
            			// only adNw; their other fields stay "".
            			if(oneObject.getString("isAd").equalsIgnoreCase("Y")) {
            				isAd = true;
            				adNw = oneObject.getString("adNw");
            			} else {
            				isAd = false;
            			}
            			if(!isAd) {
            				// Only the name and location are converted in Tamil view; the URL,
            				// info, image path and view count are stored raw.
            				if(!englishView) {
                    			name = TextConverter.convert(oneObject.getString("templeName"));
                    			location = TextConverter.convert(oneObject.getString("location"));            				
            				} else {
            					name = oneObject.getString("templeName");
                    			location = oneObject.getString("location");
            				}

                			webUrl = oneObject.getString("webUrl");
                			info = oneObject.getString("info");
                			imgPath = oneObject.getString("t_img");
                			textViews = oneObject.getString("textViews");            				
            			}
            			templeItem = new TempleItem(name,location,webUrl,info,imgPath,textViews,isAd,adNw);            				            			
            			latestTemples.add(templeItem);
            		}       			
        		}
        		if(popularCount != 0) {
        			// This loop repeats the latest-list parsing for the popular list.
        			for (int i = 0; i < popularCount; i++) {
            			name=location=webUrl=imgPath=info=textViews= adNw = "";
            			JSONObject oneObject = jArrayPopular.getJSONObject(i);
            			if(oneObject.getString("isAd").equalsIgnoreCase("Y")) {
            				isAd = true;
            				adNw = oneObject.getString("adNw");
            			} else {
            				isAd = false;
            			}
            			if(!isAd) {
            				if(!englishView) {
                    			name = TextConverter.convert(oneObject.getString("templeName"));
                    			location = TextConverter.convert(oneObject.getString("location"));
            				} else {
            					name = oneObject.getString("templeName");
                    			location = oneObject.getString("location");
            				}
                			webUrl = oneObject.getString("webUrl");
                			info = oneObject.getString("info");
                			imgPath = oneObject.getString("t_img");
                			textViews = oneObject.getString("textViews");       				
            			}
            			templeItem = new TempleItem(name,location,webUrl,info,imgPath,textViews, isAd,adNw);            				            			
            			popularTemples.add(templeItem);
            		}       			
        		}
        	} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
	}

	/**
	 * tDetails must be a JSON object with timing, website, email, address, contact and templeName
	 * as strings. Any missing key jumps to the catch, and the dialog still opens.
	 */
	public void showTempleDetails(String tDetails) {
    	final Dialog d=new Dialog(this, android.R.style.Theme_Dialog);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if(!englishView) {
    		d.setContentView(R.layout.temple_info_details);
    	}
    	else {
    		d.setContentView(R.layout.temple_info_details_en);
    	}
		try {
			String address, contact, templeName;
			// timing, websiteUrl, email and shareText are fields because the click listeners below
			// read them after this method returns.
			timing = websiteUrl = email = shareText = address = contact = templeName = "";
			JSONObject json = new JSONObject(tDetails);
			timing = json.getString("timing").trim();
			
			websiteUrl = json.getString("website").trim();
			email = json.getString("email").trim();
			address = json.getString("address").trim();
			contact = json.getString("contact").trim();
			templeName = json.getString("templeName").trim();

			//set share text format 
			shareText=templeName+"\n"+address.replace("NLN","\n")+"\n"+timing.replace("NLN","\n");

			// Contacts are split on commas and blank pieces are dropped, but kept pieces are not
			// trimmed. For example, "111, ,222" yields "111" and " 222".
			String [] separated = contact.split(",");
			int len = separated.length;
			final ArrayList<String> phones=new ArrayList<String>();
			for(int i=0; i < len; i++) {
				if(!separated[i].trim().equalsIgnoreCase("")) {
					phones.add(separated[i]);
				}
			}

			TextView templenameview = d.findViewById(R.id.templenameview);
			TextView templeaddress = d.findViewById(R.id.address);
			RelativeLayout websiteContainer = d.findViewById(R.id.website);
			TextView templewebsite = d.findViewById(R.id.website_url);
			TextView templeopening = d.findViewById(R.id.openinghour);
			RelativeLayout timingContainer = d.findViewById(R.id.openinghour_container);
			
			// An empty website hides the website row and its divider; otherwise tapping the row
			// opens the URL.
			if(!websiteUrl.equalsIgnoreCase("")) {
				templewebsite.setText(websiteUrl);			
				websiteContainer.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(websiteUrl.toString().trim()));
						startActivity(i);
					}
				});				
			} else {
				websiteContainer.setVisibility(View.GONE);
				d.findViewById(R.id.web_border).setVisibility(View.GONE);
			}


			// Tamil view passes text through TextConverter without any "NLN" replacement, while
			// English view turns "NLN" into newlines itself.
			if (!englishView) {
				templeopening.setText(TextConverter.convert(timing));
				templenameview.setText(TextConverter.convert(templeName));
				templeaddress.setText(TextConverter.convert(address));

			} else {
				templeopening.setText(timing.replace("NLN", "\n"));
				templenameview.setText(templeName.replace("NLN", "\n"));
				templeaddress.setText(address.replace("NLN", "\n"));
			}

			LinearLayout phoneone_container = d.findViewById(R.id.phoneone);
			LinearLayout phonetwo_container = d.findViewById(R.id.phonetwo);
			LinearLayout mail_container = d.findViewById(R.id.mail);

			TextView phoneone = d.findViewById(R.id.textViewPhoneone);
			TextView phonetwo = d.findViewById(R.id.textViewPhonetwo);

			// One number fills only the first row. Two or more numbers fill both rows, and any
			// beyond the second are ignored. With none, both rows and the divider are hidden.
			if(!phones.isEmpty()) {
				if(phones.size() == 1) {
					phoneone_container.setVisibility(View.VISIBLE);
					phonetwo_container.setVisibility(View.GONE);
					phoneone.setText(phones.get(0));
				}

				if(phones.size() == 2 || phones.size() > 2) {
					phoneone_container.setVisibility(View.VISIBLE);
					phonetwo_container.setVisibility(View.VISIBLE);
					phoneone.setText(phones.get(0));
					phonetwo.setText(phones.get(1));
				}
				d.findViewById(R.id.phone_border).setVisibility(View.VISIBLE);
			} else {
				phoneone_container.setVisibility(View.GONE);
				phonetwo_container.setVisibility(View.GONE);
				d.findViewById(R.id.phone_border).setVisibility(View.GONE);
			}

			LinearLayout mail = d.findViewById(R.id.mail);
			if(email.isEmpty()) {
				mail.setVisibility(View.GONE);
				d.findViewById(R.id.email_border).setVisibility(View.GONE);
			} else {
				mail.setVisibility(View.VISIBLE);
				d.findViewById(R.id.email_border).setVisibility(View.VISIBLE);
			}	

			if(timing.isEmpty()) {
				d.findViewById(R.id.openinghour_title).setVisibility(View.GONE);
				d.findViewById(R.id.openinghour_border).setVisibility(View.GONE);
				timingContainer.setVisibility(View.GONE);
			} else {
				d.findViewById(R.id.openinghour_title).setVisibility(View.VISIBLE);
				d.findViewById(R.id.openinghour_border).setVisibility(View.VISIBLE);
				timingContainer.setVisibility(View.VISIBLE);
			}		

			// The number is read from the row's TextView at click time, so it dials exactly the
			// text shown.
			phoneone_container.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					TextView phone = view.findViewById(R.id.textViewPhoneone);
					String number = phone.getText().toString();
					dialPhone(number);
				}
			});

			phonetwo_container.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					TextView phone = view.findViewById(R.id.textViewPhonetwo);
					String number = phone.getText().toString();
					dialPhone(number);
				}
			});

			// The mail row opens a mailto URI built from the email field.
			mail_container.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Intent gmail = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"+ email));
					startActivity(gmail);				
				}
			});
    	} catch(Exception e) {
    		e.printStackTrace();
    	}

		// Called after setContentView, this makes the dialog full width with height fitted to its
		// content.
		d.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);		
		final TextView cBtn = d.findViewById(R.id.cancelbtn);
		cBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				d.dismiss();
			}
		});

		LinearLayout shareButton = d.findViewById(R.id.templeshare);
		// The shared text is the temple summary followed by a fixed app promotion line.
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");                
                share.putExtra(android.content.Intent.EXTRA_TEXT, shareText+"\n\nOm Tamil Calendar - Free Android app. Download link - https://play.google.com/store/apps/details?id=com.example.calendar");
                startActivity(share);								
			}
		});
      
        d.show();  
    }
    
    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
     * The number is passed untrimmed.
     */
    public void dialPhone(String number) {    	
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:"+ number));
		startActivity(intent);
    }	
	
	/**
	 * Public with a View parameter, for use as a click handler. It runs the promotion only when
	 * the header supplied an action other than "N0" or "".
	 */
	public void PromoFunction(View v) {
		if(!actionType.equalsIgnoreCase("N0") && !actionType.isEmpty())
			new PromoFunction().setPromotion(actionType,promoData,this);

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
        // After the activity is torn down, the JVM is asked to run garbage collection, which it
        // may ignore.
        System.gc();
	}	
}
