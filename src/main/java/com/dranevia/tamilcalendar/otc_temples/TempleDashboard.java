/*
 * Shows a tabbed dashboard whose header, tabs and ad settings come from a JSON configuration.
 * onCreate reads language and subscription flags from preferences. It then either POSTs for the
 * configuration, when the network status is ONLINE, or reads the copy cached in AppDataStore. Both
 * paths end in applyConfig, which writes ad settings to preferences, sets the header, refreshes
 * the cache when online, fills the static tabItems list and calls setupTabs. The static
 * TabPagerAdapter reads that same list to create one fragment per tab. Failures go to showError,
 * whose retry button calls fetchConfig again, and onBackPressed runs the module interstitial
 * loader for non-subscribers.
 */
package com.dranevia.tamilcalendar.otc_temples;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.TabItem;

public class TempleDashboard extends AppCompatActivity implements View.OnClickListener {

  private ImageView headerImage;
  private DisplayImageOptions imageOptions = null;
  private ImageLoader imageLoader = null;

  private boolean isEnglish;
  /**
   * Key under which the configuration is cached in AppDataStore; deleteOfflineData clears data
   * under the same key.
   */
  private String cacheKey = "temples";
  private AppDataStore dataStore;
  /**
   * Static and set in onCreate from the network check. applyConfig writes the cache only when it
   * is true, so an offline load never rewrites the cache it came from.
   */
  private static boolean isOnline;
  private SharedPreferences prefs;

  private TabLayout tabLayout;
  private ViewPager viewPager;
  private TextView headerTitle;
  private CoordinatorLayout contentView;
  private ProgressBar progressBar;
  private View placeholderView;
  private LinearLayout errorLayout;
  private LinearLayout emptyLayout;
  private TextView retryView;

  /**
   * Defaults to "N0", which onClick treats as no action, so header taps do nothing until
   * applyConfig has called setHeader.
   */
  private String promoType = "N0";
  private String promoData;
  /**
   * Static so that the static TabPagerAdapter can read it. onCreate replaces it with a new list,
   * and applyConfig appends one TabItem per configured tab.
   */
  private static ArrayList tabItems;
  /**
   * Never reassigned, so the first tab is the one selected and highlighted at setup.
   */
  private int selectedTab = 0;
  /**
   * True when either the yearly subscription flag or the donation flag is set; it suppresses
   * interstitial ad handling.
   */
  boolean isSubscribed;
  /**
   * Stays null until showInterstitialAd runs for a non-subscriber; onBackPressed relies on that
   * null to skip ad loading.
   */
  private String adStatus;
  private String adVersion = "0";
  /**
   * Kept so onDestroy can cancel a fetch that is still in flight.
   */
  private StringRequest configRequest;

  /**
   * Remembers the header action for onClick and loads the image with the cached,
   * placeholder-backed options built in onCreate.
   */
  private void setHeader(String actionType, String data, String imgURL) {
    promoType = actionType;
    promoData = data;

    imageLoader.displayImage(imgURL, headerImage, imageOptions);
  }

  /**
   * Null or empty input, such as an empty cache while offline, shows the error view. A missing
   * required key throws JSONException and also ends in showError. Because the ad preferences and
   * the header are written first, a failure later in the JSON leaves those already applied.
   */
  private void applyConfig(String cfgData) {
    if (cfgData == null || cfgData.isEmpty()) {
      showError();
      return;
    }
    try {
      int versionCode = 0;
      try {
        // The integer versionCode is the key into adSettings.version; it stays 0 if the package
        // lookup fails.
        versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      JSONObject entry = new JSONObject(cfgData);

      JSONObject adConfig = entry.getJSONObject("adSettings");
      JSONObject versions = adConfig.getJSONObject("version");

      // Example: with versionCode 42 and version {"42":"1"}, adVersion becomes "1"; with no "42"
      // key, or an empty value, it becomes "0".
      if (versions.has(String.valueOf(versionCode))) {
        adVersion = adConfig.getJSONObject("version").getString(String.valueOf(versionCode));
      } else {
        adVersion = "0";
      }
      if (adVersion == null || adVersion.isEmpty()) {
        adVersion = "0";
      }
      // Each value is written with its own editor and apply(). getInt and getString throw when a
      // key is missing, which sends control to showError.
      prefs.edit().putInt("NATIVE_ADS_ITEM_COUNT", adConfig.getInt("itemCount")).apply();
      prefs.edit().putString("NATIVE_ADS_NETWORK", adConfig.getString("nwType")).apply();
      prefs.edit().putInt("VIEWPAGER_ADS_ITEM_COUNT", adConfig.getInt("promoAdsPageCnt")).apply();
      prefs.edit().putString("PROMO_ADS_DETAILS", adConfig.getJSONArray("promoAds").toString()).apply();

      JSONObject headerConfig = entry.getJSONObject("header");
      JSONObject action = headerConfig.getJSONObject("action");
      String actionType = action.getString("actionType");
      String data = action.getJSONObject("data").toString();
      String imageUrl = headerConfig.getString("imgUrl");
      setHeaderTitle(headerConfig.getString("title"));
      setHeader(actionType, data, imageUrl);

      // clearData's clearDataVersion decides below whether cached offline data is discarded.
      JSONObject clearData = entry.getJSONObject("clear");
      JSONObject shareInfo = entry.getJSONObject("share");
      JSONArray tabNames = entry.getJSONArray("tabNames");

      // Runs before the tab count is checked, so the ad setting for this app version is applied
      // even when the tab list is empty.
      showInterstitialAd();
      int count = tabNames.length();
      // An empty tab list shows the empty view with a language-dependent message instead of the
      // pager.
      if (count == 0) {
        progressBar.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.VISIBLE);
        TextView emptyTitle = findViewById(R.id.emptyTitle);
        emptyTitle.setText(getResources().getString(isEnglish ? R.string.txt_no_data_available : R.string.title_no_data_available));
      } else {
        if (isOnline) {
          dataStore.openDatabase();
          // The stored version defaults to 1, so a config whose clearDataVersion is 1 clears
          // nothing on first run. Any other value deletes offline data under cacheKey once and
          // records the new version, so the same value does not clear again.
          int clearVer = prefs.getInt("LAST_TEMPLE_CLEAR_DATA", 1);
          if (clearVer != clearData.getInt("clearDataVersion")) {
            dataStore.deleteOfflineData(cacheKey);
            prefs.edit().putInt("LAST_TEMPLE_CLEAR_DATA", clearData.getInt("clearDataVersion")).apply();
          }
          // The full raw config is cached per language, "en" or "tm", which is what the offline
          // path in onCreate reads back.
          dataStore.saveOfflineMenu(cacheKey, cfgData, isEnglish ? "en" : "tm");
          dataStore.closeDatabase();
        }

        for (int i = 0; i < count; i++) {
          TabItem item = new TabItem();
          JSONObject listItem = tabNames.getJSONObject(i);
          item.setName(listItem.getString("name"));
          item.setCode(listItem.getString("code"));
          item.setType(listItem.getString("type"));
          tabItems.add(item);
        }

        progressBar.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        setupTabs();
      }
    } catch (JSONException e) {
      e.printStackTrace();
      showError();
    }
  }

  private void onConfigLoaded(String response) {
    if (response == null || response.isEmpty()) {
      showError();
    } else {
      applyConfig(response);
    }
  }

  private void onConfigError(VolleyError error) {
    showError();
  }

  private void onNavigationClick(View v) {
    onBackPressed();
  }

  /**
   * Runs as the next main-thread message after setupTabs. setupWithViewPager repopulates the tabs
   * when the adapter reports a change, which drops their custom views, so initTab and the
   * highlight are applied again after notifyDataSetChanged.
   */
  private void onAdapterReady(TabPagerAdapter adapter) {
    adapter.notifyDataSetChanged();
    initTab();
    selectedTabColor(tabLayout.getTabAt(selectedTab));
  }

  private void setHeaderTitle(String title) {
    if (title != null && !title.isEmpty()) {
      headerTitle.setText(title);
    }
  }

  /**
   * More than three tabs switch the strip to scrollable mode; otherwise the layout's own mode
   * stays. setupWithViewPager creates plain tabs from the adapter, and initTab then gives each one
   * a custom title view.
   */
  private void setupTabs() {
    TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

    viewPager.setAdapter(adapter);
    if (tabItems.size() > 3) {
      tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }
    tabLayout.setupWithViewPager(viewPager);
    viewPager.setCurrentItem(selectedTab);
    initTab();
    selectedTabColor(tabLayout.getTabAt(selectedTab));

    new Handler(Looper.getMainLooper()).post(() -> onAdapterReady(adapter));

    // Selecting a tab recolors its title and moves the pager to it; the tab being left gets the
    // other title color.
    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }

      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        selectedTabColor(tab);
        getViewPager(TempleDashboard.this).setCurrentItem(tab.getPosition());
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {
        View tabView = tab.getCustomView();
        if (tabView != null) {
          TextView title = tabView.findViewById(R.id.tabTitleTxt);
          title.setTextColor(ContextCompat.getColor(TempleDashboard.this, R.color.tab_selected_color));
        }
      }
    });
  }

  /** Fetches the temple dashboard settings from the server **/
  public void fetchConfig() {
    // The progress bar is shown before the request is made. Volley delivers both callbacks on the
    // main thread, and they end in applyConfig or showError.
    progressBar.setVisibility(View.VISIBLE);
    UrlProvider urls = new UrlProvider(this);
    String rootUrl = urls.getUrlForKey("OTC");
    String jsonURL = rootUrl + "/apps_v1/api/get_temple_setting.php";

    StringRequest jsonReq = new StringRequest(Request.Method.POST, jsonURL,
      response -> onConfigLoaded(response),
      error -> onConfigError(error)) {
      @Override
      protected Map getParams() {
        Map params = new HashMap();
        UserInfoProvider userInfo = new UserInfoProvider(TempleDashboard.this);
        params.put("appDetails", userInfo.getAppInfoJson());
        params.put("userDetails", userInfo.getUserInfoJson());
        params.put("purchaseDetails", userInfo.getPurchasedJson());
        return params;
      }
    };
    configRequest = jsonReq;
    VolleyManager.getInstance(this).addRequestWithTag(jsonReq, "TEMPLE_DASHBOARD");
  }

  /**
   * For non-subscribers, publishes adVersion as the module ad setting and copies it into adStatus.
   * Only a value of 1, together with a module interstitial load status of "N", initiates the ad
   * through a new anonymous BaseActivity instance. Exceptions from that call are only logged.
   */
  public void showInterstitialAd() {
    if(!isSubscribed) {
      CalendarApp.setModuleAdsDisplaySettings(adVersion);
      adStatus = CalendarApp.getModuleAdsDisplaySettings();
      if (Integer.parseInt(adStatus) == 1) {
        if (CalendarApp.getModuleInterstialLoadStatus().equalsIgnoreCase("N")) {
          try {
            BaseActivity baseAct = new BaseActivity() {};
            baseAct.InitiateModuleInterstitialAd();
          } catch (Exception e){
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * Hides the progress, content and empty views and shows the error view, with title and retry
   * text in the current language; used for empty, failed and unparsable configs.
   */
  public void showError() {
    progressBar.setVisibility(View.GONE);
    contentView.setVisibility(View.GONE);
    emptyLayout.setVisibility(View.GONE);
    placeholderView.setVisibility(View.VISIBLE);
    errorLayout.setVisibility(View.VISIBLE);

    TextView errorTitle = findViewById(R.id.errorTitle);
    errorTitle.setText(getResources().getString(isEnglish ? R.string.title_network_error : R.string.title_network_error_ta));
    retryView.setText(getResources().getString(isEnglish ? R.string.txt_retry : R.string.txt_retry_ta));
  }

  public void loadInterstitialAd() {
    // Expects adStatus to be set, which onBackPressed checks first; only the value 1 calls the
    // module ad loader.
    if (Integer.parseInt(adStatus) == 1) {
      try {
        BaseActivity baseAct = new BaseActivity() {};
        baseAct.LoadModuleInterstitialAd();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void finishSection(View view)
  {
    onBackPressed();
  }

  public View getTabView(int position)
  {
    // Inflates a new tab layout with no parent and titles it from tabItems at the same position,
    // so position must be within the list.
    View tab = LayoutInflater.from(this).inflate(R.layout.tabitem, null);
    TextView title = tab.findViewById(R.id.tabTitleTxt);
    TabItem eachItem = (TabItem) tabItems.get(position);
    title.setText(eachItem.getName());
    return tab;
  }

  public void initTab() {
    // Iterates over tabItems rather than over the strip; getTabAt returns null for an index the
    // strip does not have, and the check skips that index.
    int count = tabItems.size();
    for (int i = 0; i < count; i++) {
      TabLayout.Tab tab = tabLayout.getTabAt(i);
      View tabItem = getTabView(i);
      if (tabItem != null && tab != null) {
        tab.setCustomView(tabItem);
      }
    }
  }

  @Override
  public void onBackPressed() {
    // adStatus is non-null only after showInterstitialAd has run for a non-subscriber, so nothing
    // is loaded if no config was ever applied.
    if (!isSubscribed && adStatus != null) {
      loadInterstitialAd();
    }
    finish();
  }

  @Override
  public void onClick(View v) {
    switch(v.getId()) {
      case R.id.dashboardHeaderImg:
        // promoData is the header action's data object serialized as a string.
        if (!promoType.equalsIgnoreCase("N0")) {
          try {
            PromoFunction promoFun = new PromoFunction();
            promoFun.setPromotion(promoType, promoData, TempleDashboard.this);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        break;
      case R.id.retryBtn:
        // Hiding the error view lets the progress bar from fetchConfig show; a successful retry
        // still goes through applyConfig.
        errorLayout.setVisibility(View.GONE);
        fetchConfig();
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    FontScaleHelper fontScaleHelper = new FontScaleHelper(this);
    fontScaleHelper.applyFontScale(getResources().getConfiguration());

    setContentView(R.layout.activity_temple_dashboard);

    new AnalyticsTracker(this).logUnused("TEMPLE_DASHBOARD");

    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    isEnglish = prefs.getBoolean("ENGLISH_VIEW", false);
    // Subscription flags live in a separate named preferences file, and a donation counts the same
    // as a yearly subscription.
    SharedPreferences sharedPrefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", 0);
    isSubscribed = sharedPrefs.getBoolean("YEARLY_SUBSCRIPTION", false);
    if (!isSubscribed) {
      isSubscribed = sharedPrefs.getBoolean("IS_DONATED", false);
    }

    // Restores the ad setting saved by onSaveInstanceState before any config is applied.
    if (savedInstanceState != null) {
      CalendarApp.setModuleAdsDisplaySettings(savedInstanceState.getString("adStatus"));
    }

    imageLoader = ImageLoader.getInstance();
    // ImageLoader is a process-wide singleton, so it is configured only once.
    if (!imageLoader.isInited()) {
      imageLoader.init(ImageLoaderConfiguration.createDefault(this));
    }

    // Images are cached in memory and on disk and scaled exactly. They are decoded as RGB_565, two
    // bytes per pixel instead of ARGB_8888's four. img_default is shown while loading, for empty
    // URLs and on failure.
    imageOptions = new DisplayImageOptions.Builder()
      .cacheInMemory(true)
      .cacheOnDisk(true)
      .imageScaleType(ImageScaleType.EXACTLY)
      .showImageOnLoading(R.drawable.img_default)
      .showImageForEmptyUri(R.drawable.img_default)
      .showImageOnFail(R.drawable.img_default)
      .bitmapConfig(Bitmap.Config.RGB_565)
      .build();

    ImageView searchView = findViewById(R.id.toolbar_search);
    progressBar = findViewById(R.id.progressBar);
    headerTitle = findViewById(R.id.toolbar_title);
    ImageView backBtn = findViewById(R.id.backButton);
    retryView = findViewById(R.id.retryBtn);
    contentView = findViewById(R.id.contentView);
    viewPager = findViewById(R.id.dashboardViewPager);
    tabLayout = findViewById(R.id.dashboardTab);
    placeholderView = findViewById(R.id.placeholderView);
    emptyLayout = findViewById(R.id.emptyView);
    errorLayout = findViewById(R.id.errorView);
    headerImage = findViewById(R.id.dashboardHeaderImg);
    headerImage.setOnClickListener(this);
    retryView.setOnClickListener(this);

    headerTitle.setText(getResources().getString(isEnglish ? R.string.page_title_temples : R.string.page_title_temples_ta));

    // Reset on every creation because the static list would otherwise still hold the tabs of an
    // earlier instance.
    tabItems = new ArrayList();

    dataStore = new AppDataStore(this);

    String networkStatus = NetworkUtils.getNetworkStatus(this);
    // ONLINE fetches a fresh config. Any other status reads the cached copy for the current
    // language, and a null or empty cached value ends in showError through applyConfig.
    if (networkStatus.equals("ONLINE")) {
      isOnline = true;
      fetchConfig();
    } else {
      isOnline = false;
      dataStore.openDatabase();
      String jsonData = dataStore.getOfflineMenu(cacheKey, isEnglish ? "en" : "tm");
      dataStore.closeDatabase();
      applyConfig(jsonData);
    }

    backBtn.setOnClickListener(v -> onNavigationClick(v));

    //Setup search
    searchView.setVisibility(View.VISIBLE);
    searchView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent searchModule = new Intent(TempleDashboard.this, TempleSearchActivity.class);
        startActivity(searchModule);
      }
    });
  }

  @Override
  protected void onDestroy() {
    // Cancelling the pending request keeps its callbacks from running against this destroyed
    // activity's views.
    if (configRequest != null) {
      configRequest.cancel();
    }
    super.onDestroy();
    finish();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Only the ad setting is saved; the configuration is fetched or read from the cache again in
    // onCreate.
    outState.putString("adStatus", CalendarApp.getModuleAdsDisplaySettings());
  }

  public void selectedTabColor(TabLayout.Tab tab) {
    // Recolors the title in the tab's custom view; a tab without one, as before initTab runs, is
    // left unchanged.
    View tabView = tab.getCustomView();
    if (tabView != null) {
      TextView title = tabView.findViewById(R.id.tabTitleTxt);
      title.setTextColor(ContextCompat.getColor(TempleDashboard.this, R.color.tab_un_selected_color));
    }
  }

  private static ViewPager getViewPager(TempleDashboard activity) {
    return activity.viewPager;
  }

  private static ArrayList getTabItems() {
    return tabItems;
  }

  /**
   * Static, so it holds no reference to the activity and reads tabs only through the static
   * tabItems list; its page count is that list's size.
   */
  private static class TabPagerAdapter extends FragmentPagerAdapter
  {
    public TabPagerAdapter(FragmentManager fm)
    {
      super(fm);
    }
    @Override
    public int getCount()
    {
      return getTabItems().size();
    }

    @Override
    public Fragment getItem(int position)
    {
      Bundle itemInfo = new Bundle();
      // Type "LIST", ignoring case, builds a ListFragment with sectionType "L", and every other
      // type gets a TempleCategoryFragment with "C". Both fragments receive the tab's type and
      // code.
      if (((TabItem) getTabItems().get(position)).getType().equalsIgnoreCase("LIST")) {
        itemInfo.putString("tabType", ((TabItem) getTabItems().get(position)).getType());
        itemInfo.putString("tabCode", ((TabItem) getTabItems().get(position)).getCode());
        itemInfo.putString("sectionType", "L");
        return ListFragment.newInstance(itemInfo);
      } else {
        itemInfo.putString("tabType", ((TabItem) getTabItems().get(position)).getType());
        itemInfo.putString("tabCode", ((TabItem) getTabItems().get(position)).getCode());
        itemInfo.putString("sectionType", "C");
        return TempleCategoryFragment.newInstance(itemInfo);
      }
    }

    @Override
    public int getItemPosition(Object object)
    {
      // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, which
      // onAdapterReady triggers.
      return POSITION_NONE;
    }

    @Override
    public long getItemId(int position)
    {
      // FragmentPagerAdapter tags its fragments with this id, so a fragment the FragmentManager
      // already holds for the same position is reattached rather than built again by getItem.
      return position;
    }
  }
}
