/*
 * Shows one author's category entries in two tabs, latest and popular, for the vasthu or
 * numerology section chosen by the URL_TYPE preference. onCreate takes authorId and catCode from
 * the intent extras on first creation, or from saved state on recreation, and stores them in
 * static fields before building the pager. The adapter copies them, together with a per-tab type
 * code, into the Bundle for each VasthuListFragment. updatePromo later replaces the title and
 * banner, and onDestroy cancels this section's list requests.
 */
package com.dranevia.tamilcalendar.vasthu;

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
import androidx.fragment.app.Fragment;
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


public class VasthuCategoryDashBoard extends AppCompatActivity {
    /**
     * These static fields are shared by every instance of this activity in the process. The
     * adapter reads them when it creates a fragment, so onCreate sets them before setupPager.
     */
    static String authorId = "";
    static String catCode = "";
    private String[] tabTitles;
    private boolean english;
    private SharedPreferences prefs;
    private TextView sectionTitle;
    private ImageView collapseImage;
    private ImageView closeButton;
    private int selectedTab = 0;
    private DisplayImageOptions bannerOptions = null;
    private ImageLoader imageLoader = null;
    private TabLayout tabLayout;
    private String urlType;
    private boolean isVasthu;
    /**
     * "N0" marks that there is no promotion; an empty code is also ignored by PromoFunction.
     */
    private String promoCode = "N0", promoName;

    /**
     * Non-English titles are converted with TextConverter and drawn bold in the Bamini font;
     * English titles are set exactly as given.
     */
    private void applySectionTitle(String titleStr){
        if(!english) {
            Typeface po = TypefaceCache.getTypeface("fonts/Bamini.ttf", this);
            sectionTitle.setTypeface(po, Typeface.BOLD);
            sectionTitle.setText(TextConverter.convert(titleStr));
        }else
            sectionTitle.setText(titleStr);
    }

    private void setupPager(ViewPager viewPager) {
        final CategoryPagerAdapter adapter = new CategoryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }
    /**
     * Replaces the section title with text, loads the banner with bannerOptions, and records the
     * promotion that the PromoFunction click handler will pass on.
     */
    public void updatePromo(String ID,String name, String url, String text){
        applySectionTitle(text);
        imageLoader.displayImage(url, collapseImage
                , bannerOptions);
        promoCode = ID;
        promoName = name;
    }
    /**
     * Maps a tab position to a list type: 0 gives "L" and 1 gives "P", matching the order of
     * tabTitles. Any other position gives "", which two tabs never reach.
     */
    public String typeForTab(int position){
        switch (position){
            case 0:
                return "L";
            case 1:
                return "P";
            default:
                return "";
        }
    }
    public View createTabView(int position) {
        View tab;

        if(english) {
            tab = LayoutInflater.from(this).inflate(R.layout.custom_tab_view_en, null);
        }
        else
            tab = LayoutInflater.from(this).inflate(R.layout.custom_tab_view, null);

        TextView tv = tab.findViewById(R.id.tab_textview);
        tv.setText(tabTitles[position]);

        return tab;
    }

    public void setupTabs() {
        int tabCount = tabTitles.length;
        for(int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = createTabView(i);
            if (tabView != null && null != tab) {
                tab.setCustomView(tabView);
            }
        }
    }
    public void highlightTab(TabLayout.Tab tab) {
        View tabView = tab.getCustomView();
        if (tabView != null) {
            TextView tv = tabView.findViewById(R.id.tab_textview);
            tv.setTextColor(ContextCompat.getColor(this, R.color.textColorPrimary));
        }
    }
    public void PromoFunction(View view){
        if(!promoCode.equalsIgnoreCase("N0") && !promoCode.isEmpty()){
            new PromoFunction().setPromotion(promoCode, promoName, this);
        }
    }
    /**
     * Unlike the author screen, closing this one shows no interstitial.
     */
    public void finishSection(View view){
        finish();
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied before setContentView so that the layout and strings use the
        // chosen language.
        new LocaleHelper(this).applyLocale(getResources().getConfiguration());
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        english = prefs.getBoolean("ENGLISH_VIEW", false);
        urlType = prefs.getString("URL_TYPE","");
        isVasthu = urlType.equalsIgnoreCase("vasthu");
        setContentView(R.layout.vasthu_activity_main);
        sectionTitle = findViewById(R.id.section_title);
        closeButton = findViewById(R.id.close);
        // The shared layout's close control shows a back icon on this screen.
        closeButton.setImageResource(R.drawable.back);
        applySectionTitle(english?getResources().getString(isVasthu?R.string.vasthupalan_title_en:R.string.numerology_en)
                :getResources().getString(isVasthu?R.string.vasthupalan_title:R.string.numerology));
        collapseImage = findViewById(R.id.collapse_image_container);
        tabTitles = english?new String[]{getResources().getString(R.string.latest_en)
                , getResources().getString(R.string.popular_en)}
                :new String[]{getResources().getString(R.string.latest)
                        , getResources().getString(R.string.popular)};

        // A missing extra or saved key leaves the field null, and that null is passed as-is into
        // every fragment's Bundle. Only recreation restores the ad status into CalendarApp.
        if(savedInstanceState != null){
            authorId = savedInstanceState.getString("authorId");
            catCode = savedInstanceState.getString("catCode");

            CalendarApp.setModuleAdsDisplaySettings( savedInstanceState.getString("adStatus"));
        }
        else {
            authorId = getIntent().getStringExtra("authorId");
            catCode = getIntent().getStringExtra("catCode");
        }
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a singleton, so it is only set up if nothing has set it up yet.
        if (!imageLoader.isInited()) {
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
            imageLoader.init(config);
        }

        bannerOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.banner_placeholder)
                .showImageForEmptyUri(R.drawable.banner_placeholder)
                .showImageOnFail(R.drawable.banner_placeholder)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        final ViewPager pager = findViewById(R.id.viewpager_container);
        setupPager(pager);

        // Give the TabLayout the ViewPager
        tabLayout = findViewById(R.id.tabs_container);
        tabLayout.setupWithViewPager(pager);
        pager.setCurrentItem(selectedTab);
        setupTabs();
        // The first tab is highlighted by hand, because the listener added below is not called for
        // a tab that is already selected.
        highlightTab(tabLayout.getTabAt(selectedTab));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener () {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                highlightTab(tab);
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    TextView tv = tabView.findViewById(R.id.tab_textview);
                    tv.setTextColor(ContextCompat.getColor(VasthuCategoryDashBoard.this,
                            R.color.textColorSecondary));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Cancels pending Volley requests carrying this section's list tag, so no responses arrive
        // after the activity is destroyed.
        VolleyManager.getInstance(this).getRequestQueue().cancelAll(isVasthu
                ?"VASTHU_LIST"
                :"NUMEROLOGY_LIST");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Static fields can be lost along with the process, so both IDs and the ad status are
        // saved here for onCreate to restore.
        outState.putString("authorId",authorId);
        outState.putString("catCode",catCode);
        outState.putString("adStatus",CalendarApp.getModuleAdsDisplaySettings());
    }
    // Pager adapter with a latest and a popular list for the category
    private class CategoryPagerAdapter extends FragmentPagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Each fragment gets the shared author and category IDs, the type code for its tab
            // from typeForTab, and catDashBoard set to "Y".
            Bundle b = new Bundle();
            b.putString("authorId",authorId);
            b.putString("type",typeForTab(position));
            b.putString("catCode", catCode);
            b.putString("catDashBoard", "Y");
            return VasthuListFragment.newInstance(b);

        }

        @Override
        public CharSequence getPageTitle(int position) {

            return tabTitles[position];
        }
    }
}
