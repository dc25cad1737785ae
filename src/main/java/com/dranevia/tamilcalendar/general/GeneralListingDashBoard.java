/*
 * Hosts a tabbed screen whose tabs, ad settings and share flag all come from one POST request.
 * onCreate reads the subscription flags and the language preference, binds the views and calls
 * loadConfig. handleConfigResponse passes the body to parseAdSettings, which applies the ad
 * settings, rebuilds the static tabs list and then either calls setupTabs or shows the empty
 * layout; request and parse failures go to showError. setupTabs joins a TabPagerAdapter to the
 * ViewPager, builds GeneralListFragment or CategoryListFragment pages per tab, and gives each tab
 * a custom title view whose colour follows selection. Back navigation may trigger an interstitial
 * before finishing, and onDestroy cancels the request tags used by this screen and its fragments.
 */
package com.dranevia.tamilcalendar.general;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.content.Context;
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
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.AnalyticsTracker;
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

public class GeneralListingDashBoard extends AppCompatActivity implements View.OnClickListener
{

    private boolean englishView = false;
    private TextView titleText,retryButton;

    private ProgressBar progressBar;

    private View placeholderView;
    private LinearLayout emptyLayout,errorLayout;

    private ImageView bannerImage;
    private DisplayImageOptions imageOptions = null;
    private ImageLoader imageLoader = null;

    private SharedPreferences prefs;

    private CoordinatorLayout contentLayout;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * "N0" is the no-promotion marker checked in onClick; showBanner replaces it with a category
     * code.
     */
    private String promoCode = "N0";
    private String promoType;

    /**
     * Never changed in this class, so setupTabs and onAdapterReady always open and colour the tab
     * at index 0.
     */
    private int selectedTab = 0;
    /**
     * Static so the static TabPagerAdapter can read it; onCreate replaces it, and parseAdSettings
     * clears and refills it from each response.
     */
    private static  ArrayList tabs;
    /**
     * Dash-separated ad setting string; "0-0-0-0" is used when the response has no usable entry
     * for the installed version code.
     */
    private String adSettingsVersion = "0-0-0-0";

    /**
     * Set only by applyAdsSettings, which returns early for subscribers; onBackPressed checks it
     * for null before loadInterstitial indexes it.
     */
    private String[] adSettingsParts;

    /**
     * True when either YEARLY_SUBSCRIPTION or IS_DONATED is set; it turns off all ad handling in
     * this screen.
     */
    boolean subscribed;


    public void finishSection(View v)
    {
        onBackPressed();
    }

    /**
     * Pager adapter over the shared static tabs list, building one fragment per tab.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter
    {
        public TabPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }
        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes ViewPager remove and re-instantiate every page on
            // notifyDataSetChanged; FragmentPagerAdapter then reattaches any fragment it already
            // holds under the same item id.
            return POSITION_NONE;
        }
        @Override
        public int getCount()
        {
            return tabs.size();
        }


        @Override
        public Fragment getItem(int position)
        {
            Fragment fragment;
            Bundle args = new Bundle();
            // The type is matched case-insensitively: "LIST" gives GeneralListFragment with
            // sectionType L and catDashBoard N, and any other type gives CategoryListFragment with
            // sectionType C; both get tabType and tabCode.
            if(((TabItem) tabs.get(position)).getType().equalsIgnoreCase("LIST"))
            {
                args.putString("tabType",((TabItem) tabs.get(position)).getType());
                args.putString("tabCode",((TabItem) tabs.get(position)).getCode());
                args.putString("sectionType","L");
                args.putString("catDashBoard","N");
                fragment  = GeneralListFragment.newInstance(args);
            }
            else
            {
                args.putString("tabType",((TabItem) tabs.get(position)).getType());
                args.putString("tabCode",((TabItem) tabs.get(position)).getCode());
                args.putString("sectionType","C");
                fragment =  CategoryListFragment.newInstance(args);
            }
            return fragment;
        }

        @Override
        public long getItemId(int position)
        {
            // The id equals the position, and FragmentPagerAdapter uses it to tag and find each
            // page's fragment, so a page at the same index reuses its fragment even if that tab's
            // data changed.
            return position;
        }
    }



    private void parseAdSettings(String response)
    {
        // Expects adSettings.version keyed by version code, a tabNames array and a share value;
        // any missing key throws JSONException and shows the error layout.
        if (response != null && !response.isEmpty())
        {
            try
            {
                // Stays 0 if the package lookup fails, which makes the lookup key "0".
                int versionCode = 0;
                try
                {
                    versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }
                JSONObject eObject = new JSONObject(response);
                JSONObject adsSettingsObject = eObject.getJSONObject("adSettings");
                JSONObject versionObject = adsSettingsObject.getJSONObject("version");
                // Example: installed version code 57 reads version["57"]; if that key is absent,
                // or its value is empty, the setting falls back to "0-0-0-0".
                if (versionObject.has(String.valueOf(versionCode)))
                {
                    adSettingsVersion = adsSettingsObject.getJSONObject("version").getString(String.valueOf(versionCode));
                } else
                {
                    adSettingsVersion = "0-0-0-0";
                }

                if (adSettingsVersion == null || adSettingsVersion.isEmpty())
                {
                    adSettingsVersion = "0-0-0-0";
                }

                JSONArray array = eObject.getJSONArray("tabNames");

                SharedPreferences.Editor editor = prefs.edit();
                // Saved before the tabs are processed, so it is stored even when the tab list
                // turns out empty.
                editor.putString("CAN_WEBVIEW_SHARE_SHOW", eObject.getString("share")).apply();

                // Applied before the tab loop, so the ad settings hold even if a later tab entry
                // fails to parse.
                applyAdsSettings(adSettingsVersion);
                int tabSize = array.length();
                // Cleared first, so a retry replaces the previous tabs instead of appending to
                // them.
                tabs.clear();

                if(tabSize!=0)
                {
                    for (int i = 0; i < tabSize; i++)
                    {
                        TabItem tabItem = new TabItem();

                        JSONObject object = array.getJSONObject(i);
                        tabItem.setName(object.getString("name"));
                        tabItem.setCode(object.getString("code"));
                        tabItem.setType(object.getString("type"));

                        tabs.add(tabItem);
                    }
                    progressBar.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    // The content layout is made visible before setupTabs attaches the adapter and
                    // builds the tabs.
                    setupTabs();
                }

                else
                {
                    // An empty tabNames array hides the content and error layouts and shows the
                    // empty layout with a message in the current language.
                    progressBar.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    placeholderView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    TextView messageView = findViewById(R.id.emptyMessage);
                    messageView.setText(getResources().getString(englishView ?  R.string.no_content_cat : R.string.no_content_cat_tamil));
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
                showError();
            }
        }

        else
        {
            showError();
        }
    }
    public void applyAdsSettings(String adSettingsVersion)
    {
        // For non-subscribers, stores the string in CalendarApp, reads it back and splits it on
        // "-". The second field is the interstitial switch: for "0-1-0-0" parts[1] is 1, and
        // InitiateModuleInterstitialAd runs only while CalendarApp reports the load status "N".
        // The string needs at least two dash-separated numeric fields.
        if(!subscribed)
        {
            CalendarApp.setModuleAdsDisplaySettings(adSettingsVersion);
            adSettingsParts = CalendarApp.getModuleAdsDisplaySettings().split("-");
            int interTrasitionalAdSetting = Integer.parseInt(adSettingsParts[1]);
            if (interTrasitionalAdSetting  == 1)
            {
                if ( CalendarApp.getModuleInterstialLoadStatus().equalsIgnoreCase("N"))
                {
                    try
                    {
                        BaseActivity baeActivity = new BaseActivity()
                        {

                        };
                        baeActivity.InitiateModuleInterstitialAd();

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void showBanner(String catCode,String sectionType,String bannerUrl, String tabText)
    {
        // Sets the header only when the text is non-empty, loads the banner, and records catCode
        // and sectionType so a later banner tap in onClick can open that promotion.
        setTitleText(tabText);
        imageLoader.displayImage(bannerUrl, bannerImage, imageOptions);
        promoCode = catCode;
        promoType = sectionType;
    }
    private void setTitleText(String text)
    {
        if(text!=null && !text.isEmpty())
            titleText.setText(text);
    }

    public void selectedTabColor(TabLayout.Tab tab)
    {
        View v = tab.getCustomView();
        // Only tabs given a custom view by initTab are coloured, so this must run after initTab.
        if(v!=null)
        {
            TextView tv = v.findViewById(R.id.title);
            tv.setTextColor(ContextCompat.getColor(this,R.color.tabColor));
        }
    }

    private void setupTabs()
    {

        final TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // More than three tabs switches to scrollable mode; otherwise the TabLayout keeps the mode
        // from its layout.
        if(tabs.size()>3)
        {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // setupWithViewPager rebuilds the tabs from the adapter, which drops any custom views, so
        // initTab and the colouring must follow it.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setCurrentItem(selectedTab);
        initTab();
        TabLayout.Tab firstTab = tabLayout.getTabAt(selectedTab);
        selectedTabColor(firstTab);

        Handler handler = new Handler(Looper.getMainLooper());
        // Posted to the main looper so it runs after this setup pass; the notifyDataSetChanged
        // there makes TabLayout repopulate its tabs, which is why onAdapterReady applies the
        // custom views and colour again.
        handler.post(() -> onAdapterReady(adapter));

        // Added on top of the listener that setupWithViewPager installs; it recolours titles on
        // selection changes and also moves the pager.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                selectedTabColor(tab);
                viewPager.setCurrentItem(tab.getPosition());

            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
                View v = tab.getCustomView();
                if(v!=null)
                {
                    TextView tv = v.findViewById(R.id.title);
                    tv.setTextColor(ContextCompat.getColor(GeneralListingDashBoard.this,R.color.colorForegroundLight));
                }
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });
    }

    public void loadInterstitial()
    {
        // Reads the same second field as applyAdsSettings, so callers must ensure adSettingsParts
        // has already been set.
        int interTrasitionalAdSetting = Integer.parseInt(adSettingsParts[1]);
        if (interTrasitionalAdSetting  == 1)
        {
            try
            {
                BaseActivity baeActivity = new BaseActivity()
                {

                };
                baeActivity.LoadModuleInterstitialAd();

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }
    @Override
    public void onBackPressed()
    {
        // Subscribers skip ads entirely; the activity finishes in every case.
        if(!subscribed)
        {
            if (adSettingsParts != null)
                loadInterstitial();
        }
        finish();
    }
    public View getTabView(int position)
    {
        // Each call inflates a fresh tab view showing that tab's name.
        View v = LayoutInflater.from(this).inflate(R.layout.custom_category_tab, null);
        TextView tv = v.findViewById(R.id.title);
        TabItem tabItem = (TabItem) tabs.get(position);
        tv.setText(tabItem.getName());

        return v;
    }

    public void initTab()
    {
        int tabSize = tabs.size();
        // Indexes where TabLayout has no tab are skipped.
        for (int i = 0; i < tabSize; i++)
        {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View view = getTabView(i);
            if (view != null && tab != null)
            {
                tab.setCustomView(view);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // A refresh tap hides the error layout and restarts loadConfig. A banner tap runs
        // PromoFunction only after showBanner has replaced the "N0" marker, and any exception from
        // it is printed rather than thrown.
        switch (v.getId())
        {
            case R.id.refresh:
                errorLayout.setVisibility(View.GONE);
                loadConfig();
                break;
            case R.id.bannerImage:

                if(!promoCode.equalsIgnoreCase("N0"))
                {
                    try
                    {
                        new PromoFunction().setPromotion(promoCode,promoType,GeneralListingDashBoard.this);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FontScaleHelper fsh=new FontScaleHelper(this);
        fsh.applyFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_general_listing_category_dash_board);

        new AnalyticsTracker(this).logUnused("DASHBOARD_EEE");

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);

        // Either the subscription flag or the donation flag in the app's private preference file
        // turns off ads.
        SharedPreferences sharedPreferences = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        subscribed = sharedPreferences.getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!subscribed)
            subscribed = sharedPreferences.getBoolean("IS_DONATED", false);

        // Restores the ad setting string saved in onSaveInstanceState.
        if (savedInstanceState != null)
        {
            CalendarApp.setModuleAdsDisplaySettings(savedInstanceState.getString("adStatus"));
        }
        imageLoader = ImageLoader.getInstance();
        // Initialises the shared loader with default settings only if nothing has initialised it
        // yet.
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // The same placeholder drawable is shown while loading, for an empty URL and on failure.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.ph_poetry)
                .showImageForEmptyUri(R.drawable.ph_poetry)
                .showImageOnFail(R.drawable.ph_poetry)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        progressBar = findViewById(R.id.progressbar);

        titleText = findViewById(R.id.titleTV);
        ImageView backBtn = findViewById(R.id.backBtn);

        retryButton = findViewById(R.id.refresh);

        contentLayout = findViewById(R.id.main_content);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabLayout);

        placeholderView = findViewById(R.id.placeHolderView);
        emptyLayout = findViewById(R.id.emptyLayout);

        errorLayout = findViewById(R.id.errorLayout);
        bannerImage = findViewById(R.id.bannerImage);




        // Banner and retry taps are both handled in onClick.
        bannerImage.setOnClickListener(this);
        retryButton.setOnClickListener(this);

        // set text to header
        titleText.setText(getResources().getString(englishView ? R.string.exhibitions_alert_title_en : R.string.exhibitions_alert_title));



        // A new static list is created per activity creation and filled by parseAdSettings.
        tabs = new ArrayList();
        loadConfig();
        backBtn.setOnClickListener(v -> onBackClicked(v));
    }

    private void onBackClicked(View view)
    {
        onBackPressed();
    }
    
    public void loadConfig()
    {
        // Shows the progress bar, then POSTs app, user and purchase details; a reply goes to
        // handleConfigResponse and a request error to onConfigError.
        progressBar.setVisibility(View.VISIBLE);

        UrlProvider urlProvider = new UrlProvider(this);
        String baseURL = urlProvider.getUrlForKey("OTC");
        baseURL = baseURL+"/apps/api/get_eee_setting.php";
        StringRequest request = new StringRequest(Request.Method.POST, baseURL, response ->
        {
            handleConfigResponse(response);

        }, error -> onConfigError(error))
        {
            @Override
            protected Map getParams()
            {
                Map params = new HashMap();
                UserInfoProvider userInfoProvider = new UserInfoProvider(GeneralListingDashBoard.this);
                params.put("appDetails", userInfoProvider.getAppInfoJson());
                params.put("userDetails", userInfoProvider.getUserInfoJson());
                params.put("purchaseDetails", userInfoProvider.getPurchasedJson());
                return params;
            }
        };
        // This tag is cancelled in onDestroy.
        VolleyManager.getInstance(this).addRequestWithTag(request, "GENERAL_DASHBOARD");
    }

    private void handleConfigResponse(String response)
    {
        if(response !=null && !response.isEmpty())
            parseAdSettings(response);
        else
            showError();
    }
    private void onConfigError(VolleyError error)
    {
        showError();
    }

    private void onAdapterReady(TabPagerAdapter adapter)
    {
        // Runs after setupTabs has returned; the data-change notice makes TabLayout rebuild its
        // tabs, so the custom views and the selected colour are set again here.
        adapter.notifyDataSetChanged();
        initTab();
        TabLayout.Tab tab = tabLayout.getTabAt(selectedTab);
        selectedTabColor(tab);
    }
    
    
    public void showError()
    {
        // Hides the progress, content and empty layouts, then shows the error layout with texts in
        // the current language; the retry button leads back to loadConfig through onClick.
        progressBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.VISIBLE);

        TextView errorMessage = findViewById(R.id.errorMessage);

        errorMessage.setText(getResources().getString(englishView ? R.string.error_message_en : R.string.error_message));

        retryButton.setText(getResources().getString(englishView ? R.string.retry_en : R.string.retry));
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Cancels this screen's tag and the tags used by the two fragment types, so pending
        // requests with those tags are dropped.
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("GENERAL_DASHBOARD");
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("GENERAL_LIST");
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("GENERAL_LIST_CAT");

    }
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saves the ad setting string that onCreate restores into CalendarApp.
        outState.putString("adStatus", CalendarApp.getModuleAdsDisplaySettings());
    }

}
