/*
 * Shows a two-tab screen of GeneralListFragment pages under a title and a promo icon. onCreate
 * reads ENGLISH_VIEW to choose English or Tamil strings, tab layouts and title font, and restores
 * the tab code and ad setting from saved state or the intent. It then sets up the shared image
 * loader and wires the ViewPager to the TabLayout with custom tab views recoloured on selection.
 * Each page is built from getTabType and the static currentTabCode. bindSection updates the title,
 * icon and promo target that PromoFunction later uses. The adapter must be set before
 * setupWithViewPager, and initTab runs after it, because the tabs are created from the adapter's
 * pages.
 */
package com.dranevia.tamilcalendar.general;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TypefaceCache;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.TextConverter;
import com.dranevia.utils.VolleyManager;
import com.google.android.material.tabs.TabLayout;

public class GeneralCategoryDashBoard extends AppCompatActivity {

    private TabLayout tabLayout;
    private DisplayImageOptions options = null;
    /**
     * Only read, so the first tab is the one opened and highlighted.
     */
    private int currentTab = 0;
    private ImageView iconView, backIcon;
    private TextView titleView;
    private ImageLoader imageLoader = null;
    /**
     * promoId starts as "N0", which PromoFunction treats as no promotion; promoName starts null.
     */
    private String promoName, promoId = "N0";
    private boolean englishView;
    /**
     * Static, so it is shared by every instance of this screen; getItem copies it into each page's
     * arguments.
     */
    static String currentTabCode = "";
    private String[] tabTitles;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        englishView = preferences.getBoolean("ENGLISH_VIEW", false);
        setContentView(R.layout.tab_category_featured_layout);
        titleView = findViewById(R.id.section_title);
        backIcon = findViewById(R.id.back_icon);
        backIcon.setImageResource(R.drawable.back_icon);
        setTitleText(getResources().getString(englishView?R.string.general:R.string.general_tml));
        iconView = findViewById(R.id.cat_icon);

        // Two titles give two tabs, which matches the positions 0 and 1 that getTabType maps.
        if(englishView) {
            tabTitles = new String[]{getResources().getString(R.string.breaking_news), getResources().getString(R.string.live_text)};
        }
        else {
            tabTitles = new String[]{getResources().getString(R.string.breaking_news_tml), getResources().getString(R.string.live_text_tml)};
        }

        // Saved state takes priority over the intent, so the tab code and the ad display setting
        // survive recreation.
        if (savedInstanceState != null) {
            currentTabCode = savedInstanceState.getString("tabCode");
            CalendarApp.setModuleAdsDisplaySettings(savedInstanceState.getString("adStatus"));
        } else {
            currentTabCode = getIntent().getStringExtra("tabCode");
        }

        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is initialised only if no earlier screen
        // did so.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration
                    .createDefault(this));
        }
        // dn_image is shown while loading, for an empty URI and on failure; RGB_565 uses 2 bytes
        // per pixel against ARGB_8888's 4.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).showImageOnLoading(R.drawable.dn_image)
                .showImageForEmptyUri(R.drawable.dn_image).showImageOnFail(R.drawable.dn_image)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        final ViewPager viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(currentTab);
        initTab();
        // The listener is added only afterwards, so the initial tab is coloured here by hand.
        selectedTabColor(tabLayout.getTabAt(currentTab));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTabColor(tab);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    TextView title = tabView.findViewById(R.id.tv_tab_title);
                    // Restores the default title colour that selectedTabColor replaced.
                    title.setTextColor(ContextCompat.getColor(GeneralCategoryDashBoard.this, R.color.tab_title_text_color));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    /**
     * In Tamil mode, the text goes through TextConverter and is shown bold in the Bamini font;
     * English text is set as is.
     */
    private void setTitleText(String titleText){
        if(!englishView) {
            Typeface font = TypefaceCache.getTypeface("fonts/Bamini.ttf", this);
            titleView.setTypeface(font, Typeface.BOLD);
            titleView.setText(TextConverter.convert(titleText));
        }
        else{
            titleView.setText(titleText);
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        GeneralCategoryDashBoard.CategoryPagerAdapter mCategoryPagerAdapter = new GeneralCategoryDashBoard.CategoryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mCategoryPagerAdapter);
    }

    /**
     * Click handler that does nothing until bindSection has set a promoId that is neither empty
     * nor "N0".
     */
    public void PromoFunction(View v) {
        if (!promoId.equalsIgnoreCase("N0") && !promoId.isEmpty())
            new com.dranevia.tamilcalendar.PromoFunction().setPromotion(promoId, promoName, GeneralCategoryDashBoard.this);
    }

    /**
     * The title goes through setTitleText, so the Tamil conversion and font still apply, and the
     * ids are kept for PromoFunction.
     */
    public void bindSection(String imgId, String msgId, String imgURL, String titleText) {
        setTitleText(titleText);
        imageLoader.displayImage(imgURL, iconView,
                options);
        promoId = imgId;
        promoName = msgId;
    }

    /**
     * Maps page 0 to "L" and page 1 to "P"; any other index gives "".
     */
    public String getTabType(int index) {

        switch (index) {
            case 0:
                return "L";

            case 1:
                return "P";
        }
        return "";
    }

    private class CategoryPagerAdapter extends FragmentPagerAdapter {

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int index) {
            // Each page gets new arguments: its own tab type, the shared tab code, catDashBoard
            // "Y" and sectionType always "L".
            Bundle args = new Bundle();
            args.putString("tabType", getTabType(index));
            args.putString("tabCode", currentTabCode);
            args.putString("catDashBoard", "Y");
            args.putString("sectionType", "L");
            return GeneralListFragment.newInstance(args);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }


    }

    public void finishSection(View v) {
        finish();
    }

    /**
     * Inflated without a parent because the view becomes the tab's custom view; the English or
     * Tamil layout follows englishView.
     */
    public View getTabView(int position) {
        View tabView;
        if(englishView){
            tabView = LayoutInflater.from(this).inflate(R.layout.tab_item_layout_eng, null);
        }
        else {
            tabView = LayoutInflater.from(this).inflate(R.layout.tab_item_layout, null);
        }
        TextView title = tabView.findViewById(R.id.tv_tab_title);
        title.setText(tabTitles[position]);
        return tabView;
    }

    /**
     * Positions without a tab are skipped, so a missing tab is not an error.
     */
    public void initTab() {
        for (int i = 0, size = tabTitles.length; i < size; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = getTabView(i);
            if (tabView != null && tab != null) {
                tab.setCustomView(tabView);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged "GENERAL_LIST" so their responses are not handled after this
        // screen is gone.
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("GENERAL_LIST");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tabCode", currentTabCode);
        outState.putString("adStatus", CalendarApp.getModuleAdsDisplaySettings());
    }

    /**
     * Gives the selected tab its highlight colour; tabs without a custom view are left unchanged.
     */
    public void selectedTabColor(TabLayout.Tab tab) {
        View tabView = tab.getCustomView();
        if (tabView != null) {
            TextView title = tabView
                    .findViewById(R.id.tv_tab_title);
            title.setTextColor(ContextCompat.getColor(this, R.color.bottom_bar_selected_text_color));
        }
    }


}
