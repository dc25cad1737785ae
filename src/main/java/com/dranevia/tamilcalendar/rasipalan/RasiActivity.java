/*
 * Shows one rasi's readings as a tabbed pager of RasiDetailFragment pages, with the tab list and
 * the share switch taken from a settings JSON. onCreate picks up the rasi index and section type
 * from the intent or saved state. It then either applies the cached settings or fetches fresh
 * ones. loadSettings fetches them by POST, saveSettings stores the response in default
 * preferences, and both paths end in applySettings, which builds the tabs and then calls
 * setupTabs. Banner and interstitial ads depend on the subscription flags and on dash-separated
 * MRP parts from CalendarApp's ad settings. State is also shared through preference keys and
 * CalendarApp's static activity-open flag.
 */
package com.dranevia.tamilcalendar.rasipalan;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.showcase.ShowCaseBuilder;
import com.dranevia.showcase.ShowCaseCircleView;
import com.dranevia.tamilcalendar.AdsDisplay;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.AdTiming;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RasiActivity extends AppCompatActivity {

    /**
     * Dash-separated MRP value from the first explicit ad-settings entry. It stays null for
     * subscribers or when no ad settings exist, and every ad path here checks it for null or
     * catches the failure. Parts 1 and 2 are compared with 1 and 2 to pick the interstitial
     * behaviour.
     */
    String[] mrpParts;
    /**
     * When true, the rasi index comes from the saved RASI_VALUE preference instead of the intent,
     * and interstitials are allowed on exit.
     */
    boolean isRasiSelected;
    /**
     * isSubscribed turns all ads off; isMonthly is only carried through to MonthlyRasiPalan and
     * the saved state.
     */
    boolean isSubscribed, isMonthly;
    SharedPreferences preferences;
    ImageView shareButton;
    ProgressBar progressBar;
    RasiPagerAdapter pagerAdapter;
    Handler handler = new Handler();
    /**
     * Handed to every page fragment as "index".
     */
    int rasiIndex;


    /**
     * "Y", compared ignoring case, shows the share button; the value is replaced by the settings'
     * "share" field.
     */
    String shareFlag = "N";
    /**
     * Each element is a HashMap with the keys analyticsValue, code and name; the adapter, the tab
     * views and the share logging all look items up by tab position.
     */
    private ArrayList tabs = null;
    /**
     * Index of the tab whose code matches sectionType; stays 0 when none matches.
     */
    private int selectedTab = 0;
    private String sectionType = null;
    /**
     * An empty value makes ShareRasiData fall back to the share_message string.
     */
    private String shareText = "";
    /**
     * Used when RASI_SETTINGS has never been stored: three tabs with codes D, M and Y (analytics
     * DAILY, MONTHLY, YEARLY) and sharing off.
     */
    private String defaultSettingsJson = "{\"tabs\":[{\"name\":\"இன்றைய பலன்\",\"analyticsValue\":\"DAILY\",\"code\":\"D\"},{\"name\":\"மாத பலன்\",\"analyticsValue\":\"MONTHLY\",\"code\":\"M\"},{\"name\":\"வருட பலன்\",\"analyticsValue\":\"YEARLY\",\"code\":\"Y\"}],\"share\":\"N\"}";
    AnalyticsTracker analytics;
    AdsDisplay adsDisplay;
    View adContainer;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ShowCaseCircleView showCaseView;
    private ShowCaseBuilder showCaseBuilder;
    /**
     * Delays the one-time hint by 1000 ms; onDestroy removes its pending callback.
     */
    private Handler showCaseHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_rasipalan);

        /* Initialize Views */
        analytics = new AnalyticsTracker(this);
        analytics.logUnused("RASIPALAN");
        shareButton = findViewById(R.id.share);
        progressBar = findViewById(R.id.loading_spinner);
        // Stays visible until applySettings hides it, whether the settings come from cache, the
        // network or the error path.
        progressBar.setVisibility(View.VISIBLE);

        setupHeader();

        // Intent extras give the first values; on recreation the saved bundle overrides them
        // below.
        isRasiSelected = this.getIntent().getBooleanExtra("RASI_SELECTION", false);
        sectionType = this.getIntent().getStringExtra("RASI_SECTION_TYPE");
        isMonthly = this.getIntent().getBooleanExtra("RASI_ISMONTHLY", false);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Restores the values written by onSaveInstanceState, including the ad settings and the
        // activity-open flag held statically in CalendarApp.
        if (savedInstanceState != null) {
            rasiIndex = savedInstanceState.getInt("RASI_INDEX");
            isRasiSelected = savedInstanceState.getBoolean("IS_RASI_SELECTED");
            CalendarApp.setExplicitFSAdsPages((ArrayList<HashMap<String, String>>) savedInstanceState.getSerializable("ADS_SETTINGS"));
            isMonthly = savedInstanceState.getBoolean("RASI_ISMONTHLY");
            sectionType = savedInstanceState.getString("RASI_SECTION_TYPE");
            CalendarApp.setRasipalanActivityOpen(savedInstanceState.getBoolean("isRasipalanActivityOpen"));
        } else {
            /* Get Rasi value */
            if (!isRasiSelected) {
                // Both sources default to rasi index 0 when the value is absent.
                rasiIndex = this.getIntent().getIntExtra("RASI_INDEX", 0);
            } else {
                rasiIndex = preferences.getInt("RASI_VALUE", 0);
            }
        }

        // The subscription and refresh flags live in this named preferences file, separate from
        // the default preferences used for the settings cache.
        SharedPreferences tamilCalPreferences = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        isSubscribed = tamilCalPreferences.getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!isSubscribed) {
            // A donation counts the same as a yearly subscription for hiding ads.
            isSubscribed = tamilCalPreferences.getBoolean("IS_DONATED", false);
        }

        ArrayList<HashMap<String, String>> explicitFSAdsPages = CalendarApp.getExplicitFSAdsPages();
        adContainer = findViewById(R.id.adsContainer);
        adsDisplay = new AdsDisplay(this);
        if (!isSubscribed && explicitFSAdsPages != null) {
            // Assumes the list has at least one entry with an MRP key; for example "1-1-2" splits
            // into ["1","1","2"].
            mrpParts = explicitFSAdsPages.get(0).get("MRP").split("-");
            adsDisplay.showBannerIfEnabled(adContainer, mrpParts);
        } else {
            adContainer.setVisibility(View.GONE);
        }

        long oldTime = preferences.getLong("RASI_LAST_UPDATED_TIME", 0);
        // On a first launch the stored time is set now, but oldTime stays 0, so the difference
        // below is the full epoch time, far over an hour, and settings are fetched.
        if (oldTime == 0) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("RASI_LAST_UPDATED_TIME", System.currentTimeMillis());
            editor.apply();
        }
        long newTime = System.currentTimeMillis();
        // The absolute value keeps the difference positive if the clock was set back.
        long differenceTime = Math.abs(newTime - oldTime);

        Calendar calendar = Calendar.getInstance();
        // Ranges from 0 to 23; hour 0 forces a reload on the first opening after midnight.
        int hourToVerify = calendar.get(Calendar.HOUR_OF_DAY);
        String canUpdateRasi = tamilCalPreferences.getString("CAN_CALL_RASIPALAN", "N");
        if (canUpdateRasi == null) {
            canUpdateRasi = "";
        }
        /* Use cached settings unless they are an hour old, it is the midnight hour, or a refresh is requested */
        if (differenceTime < 3600000 && hourToVerify != 0 && !canUpdateRasi.equalsIgnoreCase("Y")) {
            // Reached, for example, at 14:00 with the last update 30 minutes earlier (1,800,000 <
            // 3,600,000 ms) and CAN_CALL_RASIPALAN not "Y".
            applySettings();
        } else {
            /* Load Rasi Settings */
            loadSettings();
        }

        Boolean isFirstRun = preferences.getBoolean("CAN_SHOW_SHOWCASE_RASI_CHANGE", true);
        // The hint shows once; ShowCaseCircleView clears this flag whether it succeeds or fails.
        if (isFirstRun) {
            // Drops any earlier pending post so only one hint is ever queued.
            if (showCaseHandler != null) {
                showCaseHandler.removeCallbacksAndMessages(null);
                showCaseHandler = null;
            }
            showCaseHandler = new Handler();
            showCaseHandler.postDelayed(() -> {
                ShowCaseView();
                // After the delayed ShowCaseView call, any other messages still queued on this
                // handler are removed too.
                showCaseHandler.removeCallbacksAndMessages(null);
            }, 1000);
        }
        // Runs separately from the settings load; its background step does nothing, so showFsAds
        // runs on the main thread right after.
        new LoadRasiFSAds().execute();
    } // End of onCreate()

    @Override
    public AssetManager getAssets() {
        // Hands out the AssetManager of the current Resources object.
        return getResources().getAssets();
    }

    /* Load content related interstitial ads */
    private class LoadRasiFSAds extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return prepareAds(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            showFsAds(result);
        }

        /**
         * Does no work; returning null lets onPostExecute go straight to showFsAds.
         */
        protected Void prepareAds(Void... params) {
            return null;
        }

        protected void showFsAds(Void result) {
            super.onPostExecute(result);

            // Skips ads once the activity is closing.
            if (!isFinishing()) {
                try {
                    boolean isFromDashboard = (RasiActivity.this.getIntent().getBooleanExtra("RASI_FROM_DASHBOARD", false));
                    // A first-session ad takes precedence. Otherwise a module interstitial is
                    // considered only when the screen was opened from the dashboard, the user is
                    // not subscribed, ad parts exist and a rasi is selected.
                    if (AdTiming.shouldShowFirstSessionAd(RasiActivity.this, false)) {
                        new BaseActivity() {}.FirstSessionInterstitialAd();
                    } else if (isFromDashboard && !isSubscribed && mrpParts != null) {
                        if (isRasiSelected) {
                            BaseActivity baseActivity = new BaseActivity() {};
                            // With MRP "1-1-1" both calls run (initiate, then load); with "1-1-2"
                            // only the initiate runs here, and showInterstitialAd loads it on
                            // exit.
                            if (Integer.parseInt(mrpParts[1]) == 1) {
                                baseActivity.InitiateModuleInterstitialAd();
                            }
                            if (Integer.parseInt(mrpParts[1]) == 1 && Integer.parseInt(mrpParts[2]) == 1) {
                                baseActivity.LoadModuleInterstitialAd();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a non-numeric or too-short MRP value, is only logged so
                    // the screen keeps running.
                    e.printStackTrace();
                }
            }
        } // End of showFsAds()

    }

    private void saveSettings(String response) {
        JSONObject defaultSettingsObj;
        if (response != null) {
            try {
                // The response must hold a sectionSettings object, an int RASI_CLEAR_DATA_VERSION
                // and a RASI_DATA_VERSION object. A missing key throws and stops the remaining
                // writes, so the update time is not refreshed.
                defaultSettingsObj = new JSONObject(response);
                JSONObject rasiSettingsobj = defaultSettingsObj.getJSONObject("sectionSettings");
                int newClearDataVersion = defaultSettingsObj.getInt("RASI_CLEAR_DATA_VERSION");
                preferences.edit().putInt("RASI_CLEAR_DATA_VERSION", newClearDataVersion).apply();
                preferences.edit().putString("RASI_DATA_VERSION", defaultSettingsObj.getJSONObject("RASI_DATA_VERSION").toString()).apply();
                preferences.edit().putString("RASI_SETTINGS", rasiSettingsobj.toString()).apply();
                preferences.edit().putLong("RASI_LAST_UPDATED_TIME", System.currentTimeMillis()).apply();
                /* Reset can_call_rasipalan preference */
                SharedPreferences defaultPrefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
                // Clears the forced-refresh flag so later openings within the hour use the cache.
                defaultPrefs.edit().putString("CAN_CALL_RASIPALAN", "N").apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a parse error, then showing the previously cached or default
            // settings. A null response does nothing, and the spinner stays.
            applySettings();
        }
    }

    private void onSettingsError(VolleyError error) {
        // On a network error the user sees the snackbar, and the screen still builds from cached
        // or default settings.
        showErrorMessage();
        applySettings();
    }

    public void loadSettings() {
        // Posts form fields appDetails and userDetails to the RASI base URL. The "RASI" tag lets
        // onDestroy cancel the request, and the response callbacks run on the main thread.
        String url = (new UrlProvider(this)).getUrlForKey("RASI") + "/apps/api/get_rasi_settings.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> saveSettings(response),
                error -> onSettingsError(error)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params1 = new HashMap<String, String>();
                UserInfoProvider userInfoProvider = new UserInfoProvider(RasiActivity.this);
                params1.put("appDetails", userInfoProvider.getAppInfoJson());
                params1.put("userDetails", userInfoProvider.getUserInfoJson());
                return params1;
            }
        };
        VolleyManager.getInstance(this).addRequestWithTag(stringRequest, "RASI");
    }

    /**
     * Called only for non-subscribers with a selected rasi and parsed ad parts. A module
     * interstitial is loaded when parts 1 and 2 are 1 and 2, as with "1-1-2", and any parse or ad
     * failure is only logged.
     */
    private void showInterstitialAd() {
        try {
            if (AdTiming.shouldShowFirstSessionAd(this, false)) {
                BaseActivity baseActivity = new BaseActivity() {};
                baseActivity.FirstSessionInterstitialAd();
            } else if (Integer.parseInt(mrpParts[1]) == 1 && Integer.parseInt(mrpParts[2]) == 2) {
                BaseActivity baseActivity = new BaseActivity() {};
                baseActivity.LoadModuleInterstitialAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void GoToRasiDashboard(View view) {

        /* Open rasi list activity */
        if (NetworkUtils.getNetworkStatus(this).equals("ONLINE")) {
            if (CalendarApp.isRasipalanActivityOpen) {
                finish();
                CalendarApp.setRasipalanActivityOpen(true);
            } else {
                finish();
                CalendarApp.setRasipalanActivityOpen(true);
                Intent rasiIntent = new Intent(this, MonthlyRasiPalan.class);
                rasiIntent.putExtra("RASI_ISMONTHLY", isMonthly);
                rasiIntent.putExtra("RASI_SECTION_TYPE", sectionType);
                startActivityForResult(rasiIntent, 0);
            }
        } else {
            finish();
        }

        // The banner is hidden per the MRP flags after navigation, whichever branch ran.
        if (!isSubscribed && mrpParts != null) {
            adsDisplay.hideBannerIfFlagged(mrpParts);
        }
    } // End of GoToRasiDashboard()

    /* Share the text of the current tab */
    public void ShareRasiData(View view) {
        int selectedTab = viewPager.getCurrentItem();
        // Logs SHARE_ plus the current tab's analytics value, for example SHARE_DAILY for the
        // first default tab.
        analytics.logCustomEvent("RASI_PALAN", "rasi_action", "SHARE_" + ((HashMap) tabs.get(selectedTab)).get("analyticsValue"), 0L);
        if (shareText.isEmpty() || shareText == null) {
            shareText = getResources().getString(R.string.share_message);
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)));

        // A separate share event; a failure in it is only logged and does not undo the share.
        try {
            Bundle params = new Bundle();
            params.putString("content_type", "rasi_share_btn");
            params.putString("item_id", "rasi_share_btn");
            analytics.logShare(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // End of ShareRasiData()

    class RasiPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fixed when the adapter is built, so tabs must already be filled, as applySettings does
         * before setupTabs.
         */
        private int tabCount;

        public RasiPagerAdapter(FragmentManager fm) {
            super(fm);
            tabCount = tabs.size();
        }

        @Override
        public int getCount() {
            return tabCount;
        }

        @NonNull
        @Override
        public Fragment getItem(int tabIndex) {
            // Each page gets its position, the rasi index, and the tab's code and analytics value.
            Bundle bundle = new Bundle();
            bundle.putInt("position", tabIndex);
            bundle.putInt("index", rasiIndex);
            bundle.putString("code", (String) ((HashMap) tabs.get(tabIndex)).get("code"));
            bundle.putString("analyticsValue", (String) ((HashMap) tabs.get(tabIndex)).get("analyticsValue"));
            return RasiDetailFragment.newInstance(bundle);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // On notifyDataSetChanged, RasiDetailFragment pages stay where they are, and any other
            // fragment is dropped and recreated.
            if (object instanceof RasiDetailFragment) {
                return POSITION_UNCHANGED;
            } else {
                return POSITION_NONE;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (String) ((HashMap) tabs.get(position)).get("name");
        }
    }

    /* Apply cached settings */
    public void applySettings() {
        /* Compare last rasi clear data version with new version */
        int newClearDataVersion = preferences.getInt("RASI_CLEAR_DATA_VERSION", 1);
        // Both versions default to 1, so nothing is cleared until the server sends a different
        // number. For example, a new version 3 against a stored 2 clears the stored rasipalan data
        // once and records 3, so later calls skip the clear.
        int oldClearDataVersion = preferences.getInt("LAST_RASI_CLEAR_DATA_VERSION", 1);

        if (newClearDataVersion != oldClearDataVersion) {
            AppDataStore appDataStore = new AppDataStore(this, this);
            appDataStore.openDatabase();
            appDataStore.clearRasipalan();
            appDataStore.closeDatabase();
            preferences.edit().putInt("LAST_RASI_CLEAR_DATA_VERSION", newClearDataVersion).apply();
        }

        // The spinner is hidden before parsing, so it is gone even when parsing fails.
        progressBar.setVisibility(View.GONE);
        JSONObject defaultSettingsObj;
        JSONArray defaultTabsObj;
        JSONObject defaultTabItemObj;

        String settings = preferences.getString("RASI_SETTINGS", defaultSettingsJson);

        // Rebuilt from scratch on every call. After a JSONException it keeps only the items parsed
        // before the failure, possibly none, and shareFlag keeps its last value.
        tabs = new ArrayList<>();
        HashMap<String, String> rasiTabItem;
        try {
            defaultSettingsObj = new JSONObject(settings);
            shareFlag = defaultSettingsObj.getString("share");
            defaultTabsObj = defaultSettingsObj.getJSONArray("tabs");

            int tabsCount = defaultTabsObj.length();
            for (int index = 0; index < tabsCount; index++) {
                rasiTabItem = new HashMap<>();
                defaultTabItemObj = defaultTabsObj.getJSONObject(index);
                rasiTabItem.put("analyticsValue", defaultTabItemObj.getString("analyticsValue"));
                rasiTabItem.put("code", defaultTabItemObj.getString("code"));
                rasiTabItem.put("name", defaultTabItemObj.getString("name"));
                tabs.add(rasiTabItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (shareFlag.equalsIgnoreCase("Y")) {
            shareButton.setVisibility(View.VISIBLE);
        } else {
            shareButton.setVisibility(View.GONE);
        }

        // Codes are compared ignoring case, and the last match wins; for example, sectionType "m"
        // selects index 1 in the default list.
        int tabsCount = tabs.size();
        for (int index = 0; index < tabsCount; index++) {
            String tabCode = (String) ((HashMap) tabs.get(index)).get("code");
            if (sectionType.equalsIgnoreCase(tabCode)) {
                selectedTab = index;
            }
        }
        // Rebuilds the pager and tabs each time applySettings runs.
        setupTabs();

    }

    @NonNull
    public View getTabView(int position) {
        // Inflated without a parent, so the tab layout sizes it.
        View tabView = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView tabTextView = tabView.findViewById(R.id.tabText);
        tabTextView.setText((CharSequence) ((HashMap) tabs.get(position)).get("name"));
        return tabView;
    }

    public void setupTabs() {
        viewPager = findViewById(R.id.pagerViewId);
        // The adapter must be set before setupWithViewPager so TabLayout creates one tab per page.
        // initTab runs afterwards because that setup replaces the tabs.
        setupPager(viewPager);

        tabLayout = findViewById(R.id.rasiTabs);
        tabLayout.setVisibility(View.VISIBLE);
        tabLayout.setupWithViewPager(viewPager);

        initTab();


        // The starting tab text turns red_dark, and an unselected tab turns white only after it is
        // left.
        selectedTabColor(tabLayout.getTabAt(selectedTab));
        viewPager.setCurrentItem(selectedTab);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Recolours the new tab and keeps the pager in step with a tab tap.
                selectedTabColor(tab);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View v = tab.getCustomView();
                if (v != null) {
                    TextView tabView = v.findViewById(R.id.tabText);
                    tabView.setTextColor(contextColor(RasiActivity.this, R.color.white));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });


    } // End of setupTabs()

    public void initTab() {
        int tabCount = tabs.size();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View customTabView = getTabView(i);
            // Tabs that do not exist are skipped instead of failing.
            if (customTabView != null && tab != null) {
                tab.setCustomView(customTabView);
            }
        }
    }

    public void selectedTabColor(TabLayout.Tab tab) {
        View v = tab.getCustomView();
        if (v != null) {
            TextView tabView = v.findViewById(R.id.tabText);
            tabView.setTextColor(contextColor(this, R.color.red_dark));
        }
    }



    private void setupPager(ViewPager viewPager) {
        try {
            // A failure is only logged, which leaves the pager without an adapter.
            pagerAdapter = new RasiPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void finishSection(View view) {
        // The interstitial is shown only for a selected rasi, and the banner is hidden for any
        // non-subscriber with ad parts.
        if (!isSubscribed && mrpParts != null) {
            if (isRasiSelected) {
                showInterstitialAd();
            }
            adsDisplay.hideBannerIfFlagged(mrpParts);
        }
        // Writes CalendarApp's open flag back with its current value before closing.
        if (CalendarApp.isRasipalanActivityOpen) {
            CalendarApp.setRasipalanActivityOpen(true);
        } else {
            CalendarApp.setRasipalanActivityOpen(false);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Same exit steps as finishSection, plus clearing the handler. Errors are caught so the
        // screen always finishes.
        try {
            if (!isSubscribed && mrpParts != null) {
                if (isRasiSelected) {
                    showInterstitialAd();
                }
                adsDisplay.hideBannerIfFlagged(mrpParts);
            }
            handler.removeCallbacksAndMessages(null);
            if (CalendarApp.isRasipalanActivityOpen) {
                CalendarApp.setRasipalanActivityOpen(true);
            } else {
                CalendarApp.setRasipalanActivityOpen(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    } // End of onBackPressed()

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match the ones onCreate reads back when the activity is recreated.
        outState.putInt("RASI_INDEX", rasiIndex);
        outState.putBoolean("IS_RASI_SELECTED", isRasiSelected);
        outState.putSerializable("ADS_SETTINGS", CalendarApp.getExplicitFSAdsPages());
        outState.putBoolean("RASI_ISMONTHLY", isMonthly);
        outState.putString("RASI_SECTION_TYPE", sectionType);
        outState.putBoolean("isRasipalanActivityOpen", CalendarApp.isRasipalanActivityOpen);
    }

    private int contextColor(Context context, int color) {
        return ContextCompat.getColor(context, color);
    }

    @Override
    public void onPause() {
        super.onPause();
    } // End of onPause()

    @Override
    public void onResume() {
        super.onResume();
    } // End of onResume()

    public void setShareText(String content) {
        // Read by ShareRasiData when the share button is tapped.
        shareText = content;
    }

    public void showErrorMessage() {
        boolean useEnglishView = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ENGLISH_VIEW", false);

        try {
            // Uses the English resource string when ENGLISH_VIEW is on, otherwise the fixed Tamil
            // text. The CLOSE action only dismisses the snackbar.
            String message = useEnglishView ? getString(R.string.error_msg_internet) : "புதுப்பிக்கப்பட்ட இராசிபலன்களைப் அறிந்துகொள்ள, உங்கள் இணைய இணைப்பை சரி பார்க்கவும்.";
            Snackbar.make(getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_SHORT)
                    .setAction("CLOSE", view -> onSnackbarClose(view))
                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    } // End of showErrorMessage()

    private static void onSnackbarClose(View view) {
    }

    private void setupHeader() {
        TextView headerTitle = findViewById(R.id.header_title);
        headerTitle.setText(getResources().getString(R.string.app_rasi));
    }

    public void ShowCaseView() {
        try {
            // The hint points at the canShowAgain view. The flag is cleared on both success and
            // failure so the hint appears once.
            View toolbar = findViewById(R.id.canShowAgain);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean useEnglishView = prefs.getBoolean("ENGLISH_VIEW", false);
            String showcaseMsg = useEnglishView ? getString(R.string.showcase_rasi_title_en_view) : getString(R.string.showcase_rasi_title_ta_view);

            showCaseBuilder = new ShowCaseBuilder(this)
                    .setContentText(showcaseMsg)
                    .setViewAlignType("right")
                    .setViewPosition("TOP")
                    .setGravity(ShowCaseCircleView.Gravity.auto)
                    .setDismissType(ShowCaseCircleView.DismissType.anywhere)
                    .setTargetView(toolbar)
                    .setCircleReduceSize(3)
                    .setDismissListener(view -> onDismiss(view));
            showCaseView = showCaseBuilder.build();
            showCaseView.show();
            prefs.edit().putBoolean("CAN_SHOW_SHOWCASE_RASI_CHANGE", false).apply();
        } catch (Exception e) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("CAN_SHOW_SHOWCASE_RASI_CHANGE", false).apply();
            e.printStackTrace();
        }
    }

    private void onDismiss(View view) {
        // When the listener reports the target view, the hint is closed and the builder cleared.
        // For any other view, a new hint is built from the same builder and shown.
        if (view.getId() == R.id.canShowAgain) {
            if (showCaseView != null && showCaseView.isShowing()) {
                showCaseView.dismiss();
            }
            if (showCaseBuilder != null) {
                showCaseBuilder.clear();
            }
        } else {
            showCaseView = showCaseBuilder.build();
            showCaseView.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending hint post and releases the hint's view and builder.
        if (showCaseHandler != null) {
            showCaseHandler.removeCallbacksAndMessages(null);
            showCaseHandler = null;
        }
        if (showCaseView != null) {
            if (showCaseView.isShowing()) {
                showCaseView.dismiss();
            }
            showCaseView.recycle();
            showCaseView = null;
        }
        if (showCaseBuilder != null) {
            showCaseBuilder.clear();
            showCaseBuilder = null;
        }
        // Cancels any settings request still in flight so saveSettings or onSettingsError do not
        // run after the activity is gone.
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("RASI");
        System.gc();
    }
} // End of Class()
