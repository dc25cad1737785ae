package com.dranevia.tamilcalendar.otc_music;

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

import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.VolleyManager;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.TabItem;

public class AudioCategoryDashboard extends AppCompatActivity implements View.OnClickListener {

    private SharedPreferences prefs;
    private ImageView bannerView, iconView;
    private TextView titleView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressBar progressBar;
    private CoordinatorLayout contentLayout;
    private AnalyticsTracker tracker;
    /**
     * actionType keeps its default "N0" until a header is parsed, and onClick does nothing while
     * it still equals that value, ignoring case. promoData holds the header action's "data" object
     * as JSON text.
     */
    private String actionType= "N0", promoData;
    private DisplayImageOptions imageOptions= null;
    private ImageLoader imageLoader= null;
    /**
     * Index of the tab to highlight; setupTabs uses 0 and refreshTabs then reads it back from the
     * pager.
     */
    private int selectedTab =0;
    /**
     * Raw settings JSON, kept so onSaveInstanceState can store it and a recreated activity parses
     * the same data.
     */
    String pageSettings;
    private String defaultCategory = "audio_devotional";
    private ArrayList<TabItem> tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Apply font scale before inflating
        new com.dranevia.utils.FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_audio_category_dashboard);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Log Analytics
        tracker = new AnalyticsTracker(this);
        tracker.logUnused("DEVOTIONAL_DASHBOARD");

        // ImageLoader
        imageLoader= ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is configured only the first time any
        // screen gets it.
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // Image Load Options
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.default_horizontal_poster)
                .showImageForEmptyUri(R.drawable.default_horizontal_poster)
                .showImageOnFail(R.drawable.default_horizontal_poster)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Must exist before loadPageSettings, which appends one TabItem per entry of "tabNames".
        tabs = new ArrayList<>();

        // UI Reference
        titleView = findViewById(R.id.pageTitle);
        bannerView= findViewById(R.id.imgUrl);
        iconView = findViewById(R.id.backBtn);
        tabLayout= findViewById(R.id.pagerTabStrip);
        viewPager= findViewById(R.id.viewpager);
        progressBar = findViewById(R.id.progressBarNews);
        contentLayout = findViewById(R.id.pageContent);

        // Picture Set
        iconView.setImageResource(R.drawable.left_arrow);

        // Click Listener
        bannerView.setOnClickListener(this);

        // A saved copy is used first, so a recreated screen rebuilds from the same settings it
        // showed before.
        if (savedInstanceState != null) {
            pageSettings= savedInstanceState.getString("pageSettings");
        } else {
            pageSettings= getIntent().getStringExtra("pageSettings");
        }
        // Runs after every view lookup, because parsing sets the title, banner image, visibilities
        // and pager.
        loadPageSettings(pageSettings);

        // Tab Selection Listener (tab text color and pager sync)
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Highlights the new tab and moves the pager to it.
                selectedTabColor(tab);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The custom view is null until initTab has installed one for this tab.
                View view = tab.getCustomView();
                if(view != null){
                    TextView textView = view.findViewById(R.id.textTab);
                    textView.setTextColor(ContextCompat.getColor(AudioCategoryDashboard.this, R.color.colorPrimary));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgUrl:
                // A promotion runs only when the header set an action type other than the default.
                if(!actionType.equalsIgnoreCase("N0")){
                    new PromoFunction().setPromotion(actionType, promoData,AudioCategoryDashboard.this);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued requests tagged "AUDIO_LIST" from the shared queue, so none of them reports
        // back to this screen after it is destroyed.
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("AUDIO_LIST");
    }

    /**
     * Takes a View so it can serve as a click handler, and closes the screen the same way back
     * does.
     */
    public void finishSection(View v){
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the raw JSON is saved; tabs and header are rebuilt from it in onCreate.
        outState.putString("pageSettings", pageSettings);
    }

    // View Pager Controller (Settings Based)
    private class CategoryPagerAdapter extends FragmentPagerAdapter {

        public CategoryPagerAdapter(final FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * The type check ignores case. A tab of type "LIST" or "list" becomes an AudioListFragment
         * with sectionType "L", and any other type, for example "GRID", becomes an
         * AudioCategoryFragment with "C". Both get the tab's type and code.
         */
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            if (tabs.get(position).getType().equalsIgnoreCase("LIST")) {
                bundle.putString("tabType", tabs.get(position).getType());
                bundle.putString("tabCode", tabs.get(position).getCode());
                bundle.putString("sectionType", "L");
                return AudioListFragment.newInstance(bundle);
            }else {
                bundle.putString("tabType", tabs.get(position).getType());
                bundle.putString("tabCode", tabs.get(position).getCode());
                bundle.putString("sectionType", "C");
                return AudioCategoryFragment.newInstance(bundle);
            }
        }

        @Override
        public int getItemPosition(Object object){
            // Returning POSITION_NONE tells the pager that no current page keeps its place, so
            // each notifyDataSetChanged re-places every page.
            return POSITION_NONE;
        }

        public int getCount() {
            return tabs.size();
        }

        @Override
        public long getItemId(int position) {
            // The id equals the index, so the fragment tag FragmentPagerAdapter derives from it
            // stays the same for each tab position.
            return position;
        }
    }

    // Set Header Data
    private void applyHeaderData(String aType, String data, String imgUrl) {
        // Stores the header action for onClick and loads the banner, which shows the default
        // poster while loading, for an empty URL or on failure.
        actionType= aType;
        promoData= data;
        imageLoader.displayImage(imgUrl, bannerView, imageOptions);
    }

    /**
     * setupWithViewPager creates one plain tab per page and replaces any earlier tabs, so custom
     * views and the highlight must be applied after it. A posted refreshTabs repeats this once the
     * current main-thread work has finished.
     */
    private void setupTabs(){
        CategoryPagerAdapter adapter = new CategoryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // For More than 3 TabItems
        if (tabs.size() > 3){
            // More than three tabs scroll sideways; three or fewer keep the layout's default mode.
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(selectedTab);
        initTab();
        // Highlight the selected tab
        selectedTabColor(tabLayout.getTabAt(selectedTab));
        // Rebuild the tab views once more after the current layout pass
        new Handler(Looper.getMainLooper()).post(() -> refreshTabs(adapter));
    }

    // Load Page Setting Data
    private void loadPageSettings(String pageData){
        // A missing key or malformed JSON throws JSONException, which is only printed. In that
        // case the progress bar stays visible, the content stays hidden, and tabs may hold the
        // entries parsed before the failure.
        try {
            JSONObject jsonObject = new JSONObject(pageData);

            // Header Data
            JSONObject headerData = jsonObject.getJSONObject("header");
            JSONObject headerActionData = headerData.getJSONObject("action");
            String headerActionType = headerActionData.getString("actionType");
            // The "data" object is turned back into text for PromoFunction.
            String headerPromoData = headerActionData.getJSONObject("data").toString();
            String headerImageUrl = headerData.getString("imgUrl");

            setTitleText(headerData.getString("title"));
            applyHeaderData(headerActionType, headerPromoData, headerImageUrl);

            JSONArray jsonArray = jsonObject.getJSONArray("tabNames");
            int size = jsonArray.length();
            // An empty "tabNames" array leaves the screen on the progress bar with no pager set
            // up.
            if (size != 0){
                for (int i= 0; i < size; i++){
                    TabItem item = new TabItem();
                    JSONObject tabObj = jsonArray.getJSONObject(i);
                    item.setName(tabObj.getString("name"));
                    item.setCode(tabObj.getString("code"));
                    item.setType(tabObj.getString("type"));
                    tabs.add(item);
                }
                progressBar.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                setupTabs();
            }
        } catch(JSONException e){
            e.printStackTrace();
        }
    }

    private void refreshTabs(CategoryPagerAdapter adapter) {
        // Once setupWithViewPager has linked them, a data change makes TabLayout rebuild its tabs
        // and drop their custom views, so initTab runs again. The current pager index is then read
        // back so the highlight matches the visible page.
        adapter.notifyDataSetChanged();
        initTab();
        selectedTab = viewPager.getCurrentItem();
        selectedTabColor(tabLayout.getTabAt(selectedTab));
    }

    private void setTitleText(String title){
        // A null or empty title leaves the title text from the layout unchanged.
        if (title==null || title.isEmpty()){

        } else {
            titleView.setText(title);
        }
    }

    public void selectedTabColor(TabLayout.Tab mTab){
        // Does nothing visible when the tab has no custom view yet.
        View tab = mTab.getCustomView();
        if(tab != null){
            TextView textView = tab.findViewById(R.id.textTab);
            textView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Inflates a fresh view for every tab, which resets each label to its layout color, so callers
     * re-highlight the selected tab afterwards.
     */
    public void initTab(){
        int count = tabs.size();
        for(int i = 0; i < count; i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = getTabView(i);
            if(tabView != null && tab != null) {
                tab.setCustomView(tabView);
            }
        }
    }

    public View getTabView(int position) {
        // Inflated without a parent, then attached to the tab through setCustomView; the label is
        // the TabItem's name.
        View view = LayoutInflater.from(this).inflate(R.layout.tab_custom_tab_layout, null);
        TextView txt_title = view.findViewById(R.id.textTab);
        txt_title.setText((tabs.get(position)).getName());
        return view;
    }
}
