/*
 * Shows an audio section screen for speeches, devotional or classical audio, chosen by the
 * AUDIO_TYPE preference, whose header, ad settings and tabs come from a server settings reply.
 * onCreate reads preferences and subscription flags, wires the views and calls fetchSettings,
 * which posts app, user and purchase details through Volley. The reply passes through
 * onSettingsResponse to parseDashboardJson, which stores ad values, sets the title and header
 * image, loads ads and fills the tab list. setupTabs then hands that list to a pager adapter that
 * builds a list or category fragment per tab, while any network or parse failure ends in
 * showError, whose text doubles as a retry control. Ad display settings live in CalendarApp as a
 * dash-separated string that is saved across recreation and reset on destroy.
 */
package com.dranevia.tamilcalendar.otc_music;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.TabItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioDashboard extends AppCompatActivity implements View.OnClickListener {
    /**
     * Raw list of TabItem objects filled by parseDashboardJson; its size is the page count for the
     * adapter and the loop bound for initTab.
     */
    private ArrayList tabs;
    private SharedPreferences prefs;
    private boolean englishView;
    private TextView titleView;
    private TextView retryButton;
    private ImageView shareButton;
    private ImageView bannerImage;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressBar progressBar;
    private CoordinatorLayout contentLayout;
    /**
     * "N0" means no promotion: onClick ignores taps on the header image while this holds, compared
     * case-insensitively.
     */
    private String promoAction = "N0";
    private String promoData;
    private String dashboardTag;
    private String audioType;
    /**
     * Set only by loadAds for non-subscribers and stays null otherwise, which is why onBackPressed
     * checks it before loadInterstitialAd reads index 0.
     */
    private String[] adsSettingsParts;
    private View noDataView;
    private LinearLayout emptyLayout;
    private LinearLayout errorLayout;
    /**
     * Dash-separated ad flags whose first part, when 1, enables the module interstitial; "0-0-0-0"
     * is used until the server sends a non-empty value.
     */
    private String moduleAdsSettings = "0-0-0-0";
    private DisplayImageOptions displayOptions = null;
    private ImageLoader imageLoader = null;
    private AnalyticsTracker analyticsTracker;
    /**
     * Page opened and highlighted once tabs are built; nothing in this class moves it from 0.
     */
    private int selectedTabIndex = 0;
    private String defaultSection = "audio_devotional";
    /**
     * True when either the YEARLY_SUBSCRIPTION or the IS_DONATED flag is set; true skips all ad
     * loading.
     */
    boolean isSubscribed;

    /**
     * Keeps the header action so a later tap on imageView3 can replay it through PromoFunction;
     * the image shows the placeholder while loading, for an empty URL or on failure.
     */
    private void showHeaderBanner(String actionType, String actionData, String imageUrl) {
        promoAction = actionType;
        promoData = actionData;
        imageLoader.displayImage(imageUrl, shareButton, displayOptions);
    }

    /**
     * Each key is read with get methods, so any missing key throws JSONException and the screen
     * falls to showError, even after earlier steps such as stored preferences or the title have
     * already taken effect.
     */
    private void parseDashboardJson(String response) {
        try {
            // Stays 0 if the package lookup fails, so the ad settings are then looked up under the
            // key "0".
            int versionCode = 0;
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }

            JSONObject root = new JSONObject(response);

            JSONObject adSettings = root.getJSONObject("adSettings");
            JSONObject versionSettings = adSettings.getJSONObject("version");
            // The version object is keyed by the app's version code as text, e.g. version code 45
            // reads version["45"], which might hold "1-0-0-0"; an absent key throws rather than
            // returning null.
            moduleAdsSettings = versionSettings.getString(String.valueOf(versionCode));
            if (moduleAdsSettings == null || moduleAdsSettings.isEmpty()) {
                moduleAdsSettings = "0-0-0-0";
            }
            // Stored in the default preferences rather than in fields, so these values outlive
            // this activity.
            prefs.edit().putInt("NATIVE_ADS_ITEM_COUNT", adSettings.getInt("itemCount")).apply();
            prefs.edit().putString("NATIVE_ADS_NETWORK", adSettings.getString("nwType")).apply();

            JSONObject header = root.getJSONObject("header");
            JSONObject action = header.getJSONObject("action");
            String actionType = action.getString("actionType");
            // The action's data object is passed on as its JSON text, not parsed further here.
            JSONObject actionData = action.getJSONObject("data");
            String headerImageUrl = header.getString("imgUrl");
            String title = header.getString("title");
            setTitle(title);
            showHeaderBanner(actionType, actionData.toString(), headerImageUrl);

            JSONObject share = root.getJSONObject("share");
            JSONArray tabNames = root.getJSONArray("tabNames");
            prefs.edit().putString("AUDIO_SHARE", share.getString("canShareAudio")).apply();
            // Runs after moduleAdsSettings is set because loadAds pushes that value into
            // CalendarApp.
            loadAds();
            int count = tabNames.length();
            // An empty tabNames array shows the empty message rather than the error layout.
            if (count != 0) {
                tabs.clear();
                for (int i = 0; i < count; i++) {
                    TabItem tab = new TabItem();
                    JSONObject tabObj = tabNames.getJSONObject(i);
                    tab.setName(tabObj.getString("name"));
                    tab.setCode(tabObj.getString("code"));
                    tab.setType(tabObj.getString("type"));
                    // Tabs are appended to the list, which is cleared before this loop.
                    tabs.add(tab);
                }
                progressBar.setVisibility(ProgressBar.GONE);
                contentLayout.setVisibility(CoordinatorLayout.VISIBLE);
                setupTabs();
            } else {
                progressBar.setVisibility(ProgressBar.GONE);
                contentLayout.setVisibility(CoordinatorLayout.GONE);
                errorLayout.setVisibility(LinearLayout.GONE);
                noDataView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
                TextView noFile = findViewById(R.id.textView44);
                // Empty message text is picked by the English view preference.
                noFile.setText(getResources().getString(englishView ? R.string.activity_audio_empty_message_en : R.string.activity_audio_empty_message));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showError();
        }
    }

    private void onSettingsResponse(String response) {
        // An empty or null body is treated the same as a network failure.
        if (response != null && !response.isEmpty()) {
            parseDashboardJson(response);
        } else {
            showError();
        }
    }

    private void onSettingsError(VolleyError error) {
        showError();
    }


    /**
     * Leaves the language-specific title set in onCreate when the server sends an empty title.
     */
    private void setTitle(String title) {
        if (title != null && !title.isEmpty()) {
            titleView.setText(title);
        }
    }

    /**
     * Needs a non-empty tabs list, since selectedTabColor dereferences the tab at selectedTabIndex
     * without a null check; parseDashboardJson only calls it when tabs were added.
     */
    private void setupTabs() {
        final DashboardPagerAdapter pagerAdapter = new DashboardPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // More than three tabs switch to scrollable mode; otherwise the layout's own mode is kept.
        if (tabs.size() > 3) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        // setupWithViewPager creates the tabs from the adapter titles, so custom views must be
        // applied after it.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(selectedTabIndex);
        initTab();
        TabLayout.Tab selectedTab = tabLayout.getTabAt(selectedTabIndex);
        selectedTabColor(selectedTab);
        // The posted refresh reruns notifyDataSetChanged; TabLayout repopulates its tabs from the
        // adapter when the data changes, dropping custom views, so initTab and the highlight are
        // applied again afterwards.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> refreshTabs(pagerAdapter));
    }

    private void refreshTabs(DashboardPagerAdapter pagerAdapter) {
        // Exceptions during the deferred refresh are only printed, leaving tabs as setupTabs left
        // them.
        try {
            pagerAdapter.notifyDataSetChanged();
            initTab();
            TabLayout.Tab selectedTab = tabLayout.getTabAt(selectedTabIndex);
            selectedTabColor(selectedTab);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages follow the tabs list position by position.
     */
    private class DashboardPagerAdapter extends FragmentPagerAdapter {
        public DashboardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            // A type of "LIST", any case, gives an AudioListFragment with sectionType "L"; every
            // other type gives an AudioCategoryFragment with "C"; both bundles carry tabType and
            // tabCode.
            if (((TabItem) tabs.get(position)).getType().equalsIgnoreCase("LIST")) {
                bundle.putString("tabType", ((TabItem) tabs.get(position)).getType());
                bundle.putString("tabCode", ((TabItem) tabs.get(position)).getCode());
                bundle.putString("sectionType", "L");
                return AudioListFragment.newInstance(bundle);
            } else {
                bundle.putString("tabType", ((TabItem) tabs.get(position)).getType());
                bundle.putString("tabCode", ((TabItem) tabs.get(position)).getCode());
                bundle.putString("sectionType", "C");
                return AudioCategoryFragment.newInstance(bundle);
            }
        }

        // Lets notifyDataSetChanged recreate every page.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * FragmentPagerAdapter tags fragments by this id, so a recreated page at the same position
         * reattaches the fragment the FragmentManager already holds instead of calling getItem
         * again.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Requires audioType, set in onCreate; any value other than speeches or devotional, including
     * the empty default, uses the classical endpoint.
     */
    public void fetchSettings() {
        progressBar.setVisibility(ProgressBar.VISIBLE);
        UrlProvider urlProvider = new UrlProvider(this);
        String url = "";
        if (audioType.equalsIgnoreCase("speeches")) {
            url = urlProvider.getUrlForKey("OTC") + "/apps_v1/api/get_v2story_setting.php";
        } else if (audioType.equalsIgnoreCase("devotional")) {
            url = urlProvider.getUrlForKey("OTC") + "/apps_v1/api/get_devotional_setting.php";
        } else {
            url = urlProvider.getUrlForKey("OTC") + "/apps_v1/api/get_cclassical_setting.php";
        }

        StringRequest postRequest = new StringRequest(
                Request.Method.POST,
                url,
                response -> onSettingsResponse(response),
                error -> onSettingsError(error)
        ) {
            @Override
            protected Map getParams() {
                Map params = new HashMap();
                UserInfoProvider p = new UserInfoProvider(AudioDashboard.this);
                params.put("appDetails", p.getAppInfoJson());
                params.put("userDetails", p.getUserInfoJson());
                params.put("purchaseDetails", p.getPurchasedJson());
                return params;
            }
        };
        // The tag lets onDestroy cancel this request if the screen closes before it answers.
        VolleyManager.getInstance(this).addRequestWithTag(postRequest, "AUDIO_DASHBOARD");
    }

    /**
     * For non-subscribers, stores the settings in CalendarApp and reads them back; e.g. "1-0-0-0"
     * splits into ["1","0","0","0"], and the leading 1 starts the module interstitial only when
     * CalendarApp reports load status "N".
     */
    public void loadAds() {
        if (!isSubscribed) {
            CalendarApp.setModuleAdsDisplaySettings(moduleAdsSettings);
            adsSettingsParts = CalendarApp.getModuleAdsDisplaySettings().split("-");
            if (Integer.parseInt(adsSettingsParts[0]) == 1) {
                if (CalendarApp.getModuleInterstialLoadStatus().equalsIgnoreCase("N")) {
                    try {
                        // An empty anonymous subclass is created just to call the interstitial
                        // method; any exception it throws is printed and ignored.
                        BaseActivity baseActivity = new BaseActivity() {
                        };
                        baseActivity.InitiateModuleInterstitialAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Shows the shared no-data container with the error layout and hides the empty layout, so only
     * one of the two messages is visible.
     */
    public void showError() {
        progressBar.setVisibility(ProgressBar.GONE);
        contentLayout.setVisibility(CoordinatorLayout.GONE);
        emptyLayout.setVisibility(LinearLayout.GONE);
        noDataView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(LinearLayout.VISIBLE);
        TextView errorHeading = findViewById(R.id.textView256);
        // textView257 is also retryButton, so this content text is the control that retries.
        TextView errorContent = findViewById(R.id.textView257);
        errorHeading.setText(getResources().getString(englishView ? R.string.connection_error_heading : R.string.connection_error_heading_ta));
        errorContent.setText(getResources().getString(englishView ? R.string.connection_error_content : R.string.connection_error_content_ta));
    }


    /**
     * Reads adsSettingsParts[0], so loadAds must have run first; onBackPressed checks that before
     * calling.
     */
    public void loadInterstitialAd() {
        if (Integer.parseInt(adsSettingsParts[0]) == 1) {
            try {
                BaseActivity baseActivity = new BaseActivity() {
                };
                baseActivity.LoadModuleInterstitialAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes a View so it can act as a click handler, and goes through onBackPressed so the
     * interstitial check still runs.
     */
    public void finishSection(View view) {
        onBackPressed();
    }

    public View getTabView(int position) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the tab applies its own layout to the custom view.
        View view = inflater.inflate(R.layout.audio_tab_item, null);
        TextView titleText = view.findViewById(R.id.tabeTitleText);
        titleText.setText(((TabItem) tabs.get(position)).getName());
        return view;
    }

    /**
     * Positions with no matching tab are skipped rather than failing.
     */
    public void initTab() {
        int count = tabs.size();
        for (int p = 0; p < count; p++) {
            TabLayout.Tab tab = tabLayout.getTabAt(p);
            View menuViewCompact = getTabView(p);
            if (menuViewCompact != null && tab != null) {
                tab.setCustomView(menuViewCompact);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The interstitial is tried only for non-subscribers after loadAds ran; the activity
        // finishes either way.
        if (!isSubscribed && adsSettingsParts != null) {
            loadInterstitialAd();
        }
        finish();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the header image replays the server's promotion action unless it is still
            // "N0".
            case R.id.imageView3:
                if (!promoAction.equalsIgnoreCase("N0")) {
                    PromoFunction promoFn = new PromoFunction();
                    promoFn.setPromotion(promoAction, promoData, this);
                }
                break;
            case R.id.textView257:
                // Retry hides the error text and fetches again; fetchSettings shows the progress
                // bar.
                errorLayout.setVisibility(View.GONE);
                fetchSettings();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontScaleHelper fontScaleHelper = new FontScaleHelper(this);
        Configuration configuration = getResources().getConfiguration();
        fontScaleHelper.applyFontScale(configuration);
        setContentView(R.layout.activity_audio_dashboard);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);
        audioType = prefs.getString("AUDIO_TYPE", "");
        // Subscription flags live in a separate named preferences file, not in the default
        // preferences read above.
        final SharedPreferences sharePref = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        isSubscribed = sharePref.getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!isSubscribed) {
            isSubscribed = sharePref.getBoolean("IS_DONATED", false);
        }
        // Restores the ad settings string because onDestroy of the previous instance reset
        // CalendarApp to "0-0-0-0".
        if (savedInstanceState != null) {
            CalendarApp.setModuleAdsDisplaySettings(savedInstanceState.getString("adStatus"));
        }
        // The same audioType branches pick the analytics tag, the initial title and the endpoint
        // in fetchSettings.
        if (audioType.equalsIgnoreCase("speeches")) {
            dashboardTag = "SPEECHES_DASHBOARD";
        } else if (audioType.equalsIgnoreCase("devotional")) {
            dashboardTag = "DEVOTIONAL_DASHBOARD";
        } else {
            dashboardTag = "CLASSICAL_DASHBOARD";
        }
        analyticsTracker = new AnalyticsTracker(this);
        analyticsTracker.logUnused(dashboardTag);

        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is initialized only once.
        if (!imageLoader.isInited()) {
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
            imageLoader.init(config);
        }
        // RGB_565 uses half the memory per pixel of ARGB_8888 at the cost of transparency.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.placeholder)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        tabs = new ArrayList<>();
        titleView = findViewById(R.id.title_text_view);
        retryButton = findViewById(R.id.textView257);
        shareButton = findViewById(R.id.imageView3);
        bannerImage = findViewById(R.id.banner_image_view);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        progressBar = findViewById(R.id.progressBar7);
        contentLayout = findViewById(R.id.app_bar_layout);
        bannerImage.setImageResource(R.drawable.promo_banner_small_gradient);
        noDataView = findViewById(R.id.no_data_view);
        emptyLayout = findViewById(R.id.empty_layout);
        errorLayout = findViewById(R.id.error_layout);
        shareButton.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        // Initial title shown until the server sends a non-empty one.
        if (audioType.equalsIgnoreCase("speeches")) {
            titleView.setText(getResources().getString(englishView ? R.string.activity_audio_name_en : R.string.activity_audio_name));
        } else if (audioType.equalsIgnoreCase("devotional")) {
            titleView.setText(getResources().getString(englishView ? R.string.activity_devotional_name_en : R.string.activity_devotional_name));
        } else {
            titleView.setText(getResources().getString(englishView ? R.string.activity_classical_name_en : R.string.activity_classical_name));
        }

        // Volley delivers replies on the main thread, so the listener below is in place before
        // setupTabs can run.
        fetchSettings();
        tabLayout.addOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Selecting a tab darkens its title and moves the pager; unselecting below
                        // turns the title light again.
                        selectedTabColor(tab);
                        viewPager.setCurrentItem(tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        View menuViewCompact = tab.getCustomView();
                        if (menuViewCompact != null) {
                            TextView tabeTitleText = menuViewCompact.findViewById(R.id.tabeTitleText);
                            tabeTitleText.setTextColor(ContextCompat.getColor(AudioDashboard.this, R.color.tabTitleLight));
                        }
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Reset so other screens do not inherit this module's ad flags.
        CalendarApp.setModuleAdsDisplaySettings("0-0-0-0");
        super.onDestroy();
        // Also cancels requests tagged AUDIO_LIST and AUDIO_CATEGORY along with this screen's own
        // settings request.
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("AUDIO_DASHBOARD");
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("AUDIO_LIST");
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("AUDIO_CATEGORY");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current CalendarApp setting so onCreate can restore it after recreation.
        outState.putString("adStatus", CalendarApp.getModuleAdsDisplaySettings());
    }

    /**
     * The tab must be non-null; tabs without a custom view are left unchanged.
     */
    public void selectedTabColor(TabLayout.Tab tab) {
        View menuViewCompact = tab.getCustomView();
        if (menuViewCompact != null) {
            TextView tabeTitleText = menuViewCompact.findViewById(R.id.tabeTitleText);
            tabeTitleText.setTextColor(ContextCompat.getColor(AudioDashboard.this, R.color.tabTitleDark));
        }
    }
}
