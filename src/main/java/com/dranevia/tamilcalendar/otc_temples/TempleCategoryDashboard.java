/*
 * Shows a tabbed dashboard of temple categories built from a JSON page cached offline. onCreate
 * reads the language preference and the itemId and tabCode extras, loads the stored response from
 * AppDataStore into strResponse, and hands it to loadPage. loadPage applies the header title,
 * image and promo action, fills tabs from tabNames, then setupTabs binds the ViewPager through
 * TabPagerAdapter. The adapter opens a ListFragment for "LIST" tabs and a TempleCategoryFragment
 * for any other type. A JSON error routes to showError, and the btn_skip view then parses the same
 * saved response again.
 */
package com.dranevia.tamilcalendar.otc_temples;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.VolleyManager;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.Tab;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.TabItem;

public class TempleCategoryDashboard extends AppCompatActivity implements View.OnClickListener {
	private TabLayout tabLayout;
	private ViewPager viewPager;

	private ProgressBar mProgressBar;
	private boolean isEnglishView;
	private ImageView headerImage;

	private TextView title;
	private CoordinatorLayout coordinatorLayout;
	/**
	 * The field shares its name with the library class, and a variable name takes precedence over
	 * a type name. The getInstance() call in onCreate is therefore a static call made through this
	 * still-null field.
	 */
	private ImageLoader ImageLoader = null;

	/**
	 * "N0" marks a header with no promotion, and onClick ignores header taps while it holds that
	 * value. setHeader replaces it with the actionType read from the JSON.
	 */
	private String promoType = "N0", promoData;
	private DisplayImageOptions options = null;
	/**
	 * Holds TabItem objects in pager order, so index i here matches pager page i and TabLayout tab
	 * i. The adapter, getTabView and initTab all index into it.
	 */
	private ArrayList tabs;
	private View emptyView;
	private TextView txtNadigal;
	private LinearLayout errorLayout, contentView;
	/**
	 * Assigned only here, so setup and refresh always start on the first tab.
	 */
	private int selTab = 0;
	private String sectionType = "temples";
	/**
	 * Kept so a retry can parse the response again without reopening the database.
	 */
	private String strResponse = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Apply font scale before inflating any views
		new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
		setContentView(R.layout.activity_cat_dashboard);

		SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
		isEnglishView = prefs.getBoolean("ENGLISH_VIEW", false);

		AnalyticsTracker analyticsTracker = new AnalyticsTracker(this);
		analyticsTracker.logUnused("TEMPLE_DASHBOARD");

		// Restores the ad display setting that onSaveInstanceState stored under "adStatus".
		if (savedInstanceState != null) {
			CalendarApp.setModuleAdsDisplaySettings(savedInstanceState.getString("adStatus"));
		}

		ImageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton, so the default configuration is applied only the
		// first time.
		if (!ImageLoader.isInited())
			ImageLoader.init(ImageLoaderConfiguration.createDefault(this));

		// The same placeholder covers loading, an empty URI and a failure. RGB_565 uses 2 bytes
		// per pixel instead of ARGB_8888's 4, and it drops transparency.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.showImageOnLoading(R.drawable.promo_placeholder)
				.showImageForEmptyUri(R.drawable.promo_placeholder)
				.showImageOnFail(R.drawable.promo_placeholder)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		tabs = new ArrayList<TabItem>();
		title = findViewById(R.id.header);
		headerImage = findViewById(R.id.img_header);
		ImageView imgBack = findViewById(R.id.btn_back);
		txtNadigal = findViewById(R.id.btn_skip);

		tabLayout = findViewById(R.id.sliding_tabs);
		viewPager = findViewById(R.id.viewpager);
		emptyView = findViewById(R.id.layout_nodata);
		contentView = findViewById(R.id.layout_temple);
		errorLayout = findViewById(R.id.layout_error);
		mProgressBar = findViewById(R.id.loading_pb);
		coordinatorLayout = findViewById(R.id.main_content);

		imgBack.setImageResource(R.drawable.ic_back_icon);
		headerImage.setOnClickListener(this);
		txtNadigal.setOnClickListener(this);

		title.setText(getResources().getString(isEnglishView ? R.string.txt_field_temple_dashboard_label_en : R.string.txt_field_temple_dashboard_label));

		AppDataStore appDataStore = new AppDataStore(this);
		String cityCode = getIntent().getStringExtra("itemId");
		String tabCode = getIntent().getStringExtra("tabCode");

		appDataStore.openDatabase();
		// The offline record is keyed by section "temples", the tab code, the city code from the
		// itemId extra, and "en" or "tm" depending on the language preference.
		strResponse = appDataStore.getOfflineListData(sectionType, tabCode, cityCode, isEnglishView ? "en" : "tm");
		appDataStore.closeDatabase();

		loadPage(strResponse);

		imgBack.setOnClickListener(v -> onBackButtonClicked(v));
	}


	@Override
	protected void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		state.putString("adStatus", CalendarApp.getModuleAdsDisplaySettings());
	}
    
	private void setHeader(String type, String urlData, String urlImage) {
		promoType = type;
		promoData = urlData;
		ImageLoader.displayImage(urlImage, headerImage, options);
	}

	/**
	 * Each getJSONObject or getString call throws JSONException when its key is missing, and every
	 * such error lands in showError. The header is applied before tabNames is read, so a failure
	 * in the tab list still leaves the header set. An empty tabNames array returns without
	 * building any tabs.
	 */
	private void loadPage(String strResp) {
		mProgressBar.setVisibility(View.VISIBLE);
		try {

			JSONObject mainObject = new JSONObject(strResp);
			JSONObject jsonObj = mainObject.getJSONObject("pageSetting");
			JSONObject headerEle = jsonObj.getJSONObject("header");
			JSONObject actionEle = headerEle.getJSONObject("action");
			String type = actionEle.getString("actionType");
			String urlData = actionEle.getString("data");
			String urlImage = headerEle.getString("imgUrl");
			String headerText = headerEle.getString("title");
			setTitleText(headerText);
			setHeader(type, urlData, urlImage);

			JSONArray tabNamesList = jsonObj.getJSONArray("tabNames");
			int tabLen = tabNamesList.length();

			if (tabLen == 0) return;

			// Clearing the list first means a retry from btn_skip replaces the tabs instead of
			// appending duplicates.
			tabs.clear();
			for (int i = 0; i < tabLen; i++) {
				TabItem tabitem = new TabItem();
				JSONObject tabObject = tabNamesList.getJSONObject(i);
				tabitem.setName(tabObject.getString("name"));
				tabitem.setCode(tabObject.getString("code"));
				tabitem.setType(tabObject.getString("type"));
				tabs.add(tabitem);
			}

			mProgressBar.setVisibility(View.GONE);
			coordinatorLayout.setVisibility(View.VISIBLE);
			setupTabs();

		} catch (JSONException e) {
			e.printStackTrace();
			showError();
		}
	}

	private void onBackButtonClicked(View view) {
		onBackPressed();
	}

	/**
	 * Runs after setupTabs has returned. Because getItemPosition returns POSITION_NONE,
	 * notifyDataSetChanged makes the pager drop and re-add every page. A TabLayout linked to a
	 * pager rebuilds its tabs when the adapter changes, which discards their custom views, so
	 * initTab and the selected color are applied again.
	 */
	private void refreshTabs(TabPagerAdapter adapter) {
		adapter.notifyDataSetChanged();
		initTab();
		selectedTabColor(tabLayout.getTabAt(selTab));
	}

	/**
	 * A null or empty title keeps the localized default label set in onCreate.
	 */
	private void setTitleText(String strTitle) {
		if (strTitle != null && !strTitle.isEmpty())
			title.setText(strTitle);
	}

	/**
	 * Can run again on a retry. The pager gets a fresh adapter, and listeners from earlier calls
	 * are cleared before new ones are added.
	 */
	private void setupTabs() {

		TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(adapter);

		// For example, 4 tabs switch to scrollable mode, while 3 or fewer keep the layout's
		// default mode.
		if (tabs.size() > 3)
			tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

		// This runs before setupWithViewPager, so the listener that the pager link adds survives,
		// and only the custom listener from an earlier call is removed.
		tabLayout.clearOnTabSelectedListeners();

		// This creates one text tab per adapter page, so initTab must follow it to install the
		// custom views.
		tabLayout.setupWithViewPager(viewPager);
		viewPager.setCurrentItem(selTab);
		initTab();
		// This is safe only because setupTabs runs only when tabNames had at least one entry,
		// which means tab 0 exists.
		selectedTabColor(tabLayout.getTabAt(selTab));

		Handler handler = new Handler(Looper.getMainLooper());
		// Posting to the main looper defers the refresh until the current message, including this
		// setup, has finished.
		handler.post(() -> refreshTabs(adapter));

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(Tab tab) {
				selectedTabColor(tab);
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(Tab tab) {
				View v = tab.getCustomView();
				if (v != null) {
					TextView txtTabName = v.findViewById(R.id.txt_tab_name);
					txtTabName.setTextColor(ContextCompat.getColor(TempleCategoryDashboard.this, R.color.cat_normal));
				}
			}

			@Override
			public void onTabReselected(Tab tab) {
			}
		});
	}

	/**
	 * Hides the progress bar and pager, and shows the empty and error layouts. It also relabels
	 * btn_skip as a refresh button in the chosen language.
	 */
	public void showError() {
		mProgressBar.setVisibility(View.GONE);
		coordinatorLayout.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.VISIBLE);
		TextView errorMessage = findViewById(R.id.txt_error_message);
		errorMessage.setText(getResources().getString(isEnglishView ? R.string.txt_field_network_error_message_en
				: R.string.txt_field_network_error_message));
		txtNadigal.setText(getResources().getString(isEnglishView ? R.string.txt_field_refresh_page_label_en
				: R.string.txt_field_refresh_page_label));

	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.img_header) {
			if (!promoType.equalsIgnoreCase("N0")) {
				PromoFunction promofunction = new PromoFunction();
				promofunction.setPromotion(promoType, promoData, this);
			}
		} else if (i == R.id.btn_skip) {
			errorLayout.setVisibility(View.GONE);
			loadPage(strResponse);
		}
	}

	public void finishSection(View view) {
		this.onBackPressed();
	}

	/**
	 * Inflates with no parent, so the root layout parameters from item_tab are not applied. The
	 * TabLayout sets its own. The index must be a valid position in tabs.
	 */
	public View getTabView(int index) {
		LayoutInflater lf = LayoutInflater.from(this);
		View view = lf.inflate(
				R.layout.item_tab,
				null);
		TextView txtTabTitle = view.findViewById(R.id.txt_tab_name);
		txtTabTitle.setText(((TabItem) tabs.get(index)).getName());
		return view;
	}

	/**
	 * getTabAt returns null for an index the TabLayout doesn't have, so those tabs are skipped
	 * instead of failing.
	 */
	public void initTab() {
		int len = tabs.size();
		for (int i = 0; i < len; i++) {
			Tab tab = tabLayout.getTabAt(i);
			View view = getTabView(i);
			if (view != null && tab != null) {
				tab.setCustomView(view);
			}
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any queued requests tagged "TEMPLE_LIST" in the shared Volley queue.
		VolleyManager.getInstance(this).getRequestQueue().cancelAll("TEMPLE_LIST");
		this.finish();
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	/**
	 * tab must not be null. Only tabs that already have a custom view get recolored.
	 */
	public void selectedTabColor(Tab tab) {
		View v = tab.getCustomView();
		if (v != null) {
			TextView txtTabName = v.findViewById(R.id.txt_tab_name);
			txtTabName.setTextColor(ContextCompat.getColor(this, R.color.cat_selected));
		}
	}

	/**
	 * getItemId returns the position, and FragmentPagerAdapter tags fragments by that id. When
	 * POSITION_NONE forces a rebuild, the existing fragment with the same tag is reattached
	 * instead of calling getItem again.
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * The type is compared case-insensitively, so "list" also selects ListFragment with
		 * sectionType "L". Every other type gets TempleCategoryFragment with "C". Both receive
		 * tabType and tabCode.
		 */
		@Override
		public Fragment getItem(int pos) {

			Bundle args = new Bundle();
			if (((TabItem) tabs.get(pos)).getType().equalsIgnoreCase("LIST")) {
				args.putString("tabType", ((TabItem) tabs.get(pos)).getType());
				args.putString("tabCode", ((TabItem) tabs.get(pos)).getCode());
				args.putString("sectionType", "L");

				return ListFragment.newInstance(args);
			} else {

				args.putString("tabType", ((TabItem) tabs.get(pos)).getType());
				args.putString("tabCode", ((TabItem) tabs.get(pos)).getCode());
				args.putString("sectionType", "C");

				return TempleCategoryFragment.newInstance(args);
			}
		}

	}
}
