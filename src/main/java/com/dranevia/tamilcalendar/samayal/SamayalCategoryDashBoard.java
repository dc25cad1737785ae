/*
 * Shows a two-tab screen, latest and popular, of list pages for one author, category and
 * subcategory, under a header title and banner image. onCreate reads the language flag first, then
 * fills the static author, category and subcategory codes from the saved state or the launching
 * intent, builds the tab titles and wires a ViewPager to a TabLayout. The pager adapter copies
 * those static codes, plus a type code from getTypeCode, into each page fragment's arguments.
 * updateHeader lets a caller replace the title and banner later and store the promotion that
 * PromoFunction opens on demand.
 */
package com.dranevia.tamilcalendar.samayal;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.utils.LocaleHelper;
import com.dranevia.utils.TextConverter;
import com.dranevia.utils.VolleyManager;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.TypefaceCache;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.google.android.material.tabs.TabLayout;



public class SamayalCategoryDashBoard extends AppCompatActivity {

    /**
     * Tab labels in display order; the length sets both the adapter's page count and how many tabs
     * get custom views, and index i pairs with getTypeCode(i).
     */
    private String[] tabTitles;
    private TextView titleView;
    private ImageView headerImage;
    private ImageView closeButton;
    private TabLayout tabLayout;

    /**
     * updateHeader depends on this and imageLoader, and both are only set in onCreate.
     */
    private DisplayImageOptions imageOptions = null;
    private int initialTab = 0;
    /**
     * Static, so every instance of this activity shares these codes and the adapter reads whatever
     * value is current when it creates a page; onCreate refills them from the saved state or the
     * intent.
     */
    static String authorId = "";
    static String catCode = "";
    static String subCatCode = "";
    private ImageLoader imageLoader = null;
    /**
     * "N0" marks that there is no promotion; PromoFunction does nothing while the id is "N0" in
     * any letter case, or empty.
     */
    private String promoId = "N0";
    private String promoDetail;
    private SharedPreferences preferences;
    /**
     * Read from the ENGLISH_VIEW preference in onCreate and false when unset, so the Tamil layout
     * and strings are the default; it must be set before applyTitle or createTabView run.
     */
    private boolean isEnglish ;

    // Tamil titles are shown with the Bamini font
    private void applyTitle(String title) {
        if (!isEnglish) {
            Typeface myCustomTypeFace = TypefaceCache.getTypeface("fonts/Bamini.ttf", this);
            titleView.setTypeface(myCustomTypeFace, Typeface.BOLD);
            titleView.setText(TextConverter.convert(title));
        } else {
            titleView.setText(title);
        }
    }

    private void setupPager(ViewPager pager) {
        SamayalCategoryPagerAdapter adapter = new SamayalCategoryPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
    }
    /**
     * The title goes through applyTitle, so font and text conversion follow the language. The
     * banner URL loads with the placeholder shown while loading, for an empty URI and on failure.
     * The promotion pair is stored for a later PromoFunction call.
     */
    public void updateHeader(String promoid,String promoDetail,String headerurl,String title) {
        applyTitle(title);
        imageLoader.displayImage(headerurl, headerImage, imageOptions);
        this.promoId = promoid;
        this.promoDetail = promoDetail;
    }
    // "L" = latest, "P" = popular
    public String getTypeCode(int position) {
        // Any position other than 0 or 1 gives an empty string; with two tab titles the adapter
        // only asks for 0 and 1.
        switch (position) {
            case 0:
                return "L";
            case 1:
                return "P";
        }
        return "";
    }
    /**
     * Inflates the language-specific tab layout and labels it from tabTitles, so position must be
     * below tabTitles.length.
     */
    public View createTabView(int position) {
        View tabHeader = null;
        if (isEnglish) {
            tabHeader = LayoutInflater.from(this).inflate(R.layout.custom_tab_view_en, null);
        } else {
            tabHeader = LayoutInflater.from(this).inflate(R.layout.custom_tab_view, null);
        }
        TextView tabLabel = tabHeader.findViewById(R.id.tab_textview);
        tabLabel.setText(tabTitles[position]);
        return tabHeader;
    }
    /**
     * tabLayout must already hold its tabs; an index with no tab is skipped instead of failing.
     */
    public void setupTabViews() {
        int tabCount = tabTitles.length;
        View customTabView = null;
        TabLayout.Tab tabRef = null;
        for (int i = 0; i < tabCount; i++) {
            tabRef = tabLayout.getTabAt(i);
            customTabView = createTabView(i);
            if (customTabView != null && tabRef != null) {
                tabRef.setCustomView(customTabView);
            }
        }
    }
    /**
     * Only a tab that has a custom view changes colour; the secondary colour for unselected tabs
     * is set back by the listener in onCreate.
     */
    public void highlightTab(TabLayout.Tab selectedTab) {
        View tabHeader = selectedTab.getCustomView();
        if (tabHeader != null) {
            TextView tabLabel = tabHeader.findViewById(R.id.tab_textview);
            tabLabel.setTextColor(ContextCompat.getColor(this, R.color.textColorPrimary));
        }
    }
    /**
     * The View argument is not read. For example, promoId "n0" or "" opens nothing, while any
     * other id passes the id and detail to PromoFunction.setPromotion.
     */
    public void PromoFunction(View view) {
        if (!promoId.equalsIgnoreCase("N0") && !promoId.isEmpty()) {
            PromoFunction promoFunction = new PromoFunction();
            promoFunction.setPromotion(promoId,promoDetail,this);
        }
    }
    public void finishSection(View view) {
        finish();
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper localeUpdater = new LocaleHelper(this);
        localeUpdater.applyLocale(getResources().getConfiguration());
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        isEnglish =  preferences.getBoolean("ENGLISH_VIEW",false);
        setContentView(R.layout.samayal_activity_main);
        titleView = findViewById(R.id.section_title);
        closeButton = findViewById(R.id.close);
        closeButton.setImageResource(R.drawable.back);
        if (isEnglish) {
            applyTitle(getResources().getString(R.string.samayal_title_en));
        } else {
            applyTitle(getResources().getString(R.string.samayal_title));
        }
        headerImage = findViewById(R.id.collapse_image_container);
        if (isEnglish) {
            tabTitles = new String[]{getResources().getString(R.string.latest_en),
                    getResources().getString(R.string.popular_en)};
        } else {
            tabTitles = new String[]{
                    getResources().getString(R.string.latest),
                    getResources().getString(R.string.popular),
            };
        }
        // After recreation the saved bundle wins over the intent, and the ad setting stored by
        // onSaveInstanceState is pushed back into CalendarApp; a fresh launch leaves the ad
        // setting as it is.
        if (savedInstanceState != null) {
            authorId = savedInstanceState.getString("authorId");
            catCode = savedInstanceState.getString("catCode");
            subCatCode = savedInstanceState.getString("subCatCode");
            CalendarApp.setModuleAdsDisplaySettings(savedInstanceState.getString("adStatus"));
        } else {
            authorId = getIntent().getStringExtra("authorId");
            catCode = getIntent().getStringExtra("catCode");
            subCatCode = getIntent().getStringExtra("subCatCode");
        }
        // The loader is a shared singleton, initialised with default settings only if it has not
        // been initialised yet.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
        // Banners are cached in memory and on disk, scaled exactly to the view and decoded as
        // RGB_565.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.banner_placeholder)
                .showImageForEmptyUri(R.drawable.banner_placeholder)
                .showImageOnFail(R.drawable.banner_placeholder)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ViewPager pager = findViewById(R.id.viewpager_container);
        setupPager(pager);
        tabLayout = findViewById(R.id.tabs_container);
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, so custom tab views
        // must be attached afterwards, as setupTabViews does below.
        tabLayout.setupWithViewPager(pager);
        pager.setCurrentItem(initialTab);
        setupTabViews();
        // The listener is only added below, after the first tab is already selected, so that tab's
        // highlight is applied here by hand.
        highlightTab(tabLayout.getTabAt(initialTab));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                highlightTab(tab);
                pager.setCurrentItem(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customTab = tab.getCustomView();
                if (customTab != null) {
                    TextView tabTitle = customTab.findViewById(R.id.tab_textview);
                    tabTitle.setTextColor(ContextCompat.getColor(SamayalCategoryDashBoard.this, R.color.textColorSecondary));
                }
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending Volley requests tagged SAMAYAL_LIST_URL once the screen is destroyed.
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("SAMAYAL_LIST_URL");
    }
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("authorId",authorId);
        outState.putString("subCatCode",subCatCode);
        outState.putString("catCode",catCode);
        // Stores the current CalendarApp ad setting so onCreate can restore it when the activity
        // is recreated.
        outState.putString("adStatus",CalendarApp.getModuleAdsDisplaySettings());
    }
    /**
     * FragmentPagerAdapter calls getItem only when the fragment manager holds no fragment for that
     * position, so a page's arguments are fixed when it is first created and a recreated activity
     * reuses restored fragments.
     */
    private class SamayalCategoryPagerAdapter extends FragmentPagerAdapter {
        public SamayalCategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            return tabTitles.length;
        }
        @NonNull
        @Override
        public androidx.fragment.app.Fragment getItem(int index) {
            Bundle bundle = new Bundle();
            bundle.putString("authorId", authorId);
            bundle.putString("type", getTypeCode(index));
            bundle.putString("catCode", catCode);
            bundle.putString("subCatCode",subCatCode);
            // Every page of this screen is a SamayalListFrag marked "Y"; the list dashboard passes
            // "N" for its list pages.
            bundle.putString("catDashBoard", "Y");
            return SamayalListFrag.newInstance(bundle);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
