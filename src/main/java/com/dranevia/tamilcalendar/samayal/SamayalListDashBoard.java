/*
 * Shows a three-tab screen of latest, popular and category pages for one author and category,
 * under a header title and banner image. onCreate reads the language flag, sets the static section
 * title, fills the static author and category codes from the saved state or the intent, then wires
 * a ViewPager to a TabLayout. The adapter maps each position through getTypeCode: "L" and "P"
 * build a SamayalListFrag, "C" builds a SamayalCategoryFrag, each given the same codes with
 * subcategory "0". updateHeader can later replace the title and banner and set the promotion that
 * PromoFunction opens.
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




public class SamayalListDashBoard extends AppCompatActivity {
    /**
     * Three labels whose order matches getTypeCode, so index 2 is always the category page; the
     * length also gives the adapter's page count.
     */
    private String[] tabTitles;
    private TextView titleView;
    private ImageView headerImage;
    private ImageView closeButton;
    private TabLayout tabLayout;

    private DisplayImageOptions imageOptions = null;
    private int initialTab = 0;
    /**
     * Static and shared by every instance; the adapter reads the current values whenever it builds
     * a page, and onCreate refills them from the saved state or the intent.
     */
    static String authorId = "";
    static String catCode = "";
    /**
     * Holds the section's default title, set in onCreate from the language flag; updateHeader
     * changes the visible title but never this field.
     */
    static String sectionTitle  = "";
    private ImageLoader imageLoader = null;
    /**
     * "N0" marks that there is no promotion; PromoFunction skips it in any letter case, and skips
     * an empty id too.
     */
    private String promoId = "N0";
    private SharedPreferences preferences;
    /**
     * Read from the ENGLISH_VIEW preference in onCreate and false when unset, so Tamil layouts and
     * strings are the default; applyTitle and createTabView branch on it.
     */
    private boolean isEnglish;
    private String promoDetail;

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

    /**
     * Static, so code can read the title without a reference to this activity; it stays "" until
     * some onCreate has run.
     */
    public static String getSectionTitle() {
        return  sectionTitle;
    }
    private void setupPager(ViewPager pager) {
        SamayalListPagerAdapter adapter = new SamayalListPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
    }
    /**
     * The title goes through applyTitle so font and conversion follow the language. The banner
     * loads with the placeholder while loading, for an empty URI and on failure. The promotion id
     * and detail are kept for PromoFunction.
     */
    public void updateHeader(String promoid,String promoDetail,String headerurl,String title) {
        applyTitle(title);
        imageLoader.displayImage(headerurl, headerImage, imageOptions);
        this.promoId = promoid;
        this.promoDetail = promoDetail;
    }
    // "L" = latest, "P" = popular, "C" = category
    public String getTypeCode(int position) {
        // Positions beyond 2 give "", which the adapter would treat as a list page; with three
        // titles only 0 to 2 are asked for.
        switch (position) {
            case 0:
                return "L";
            case 1:
                return "P";
            case 2:
                return "C";
        }
        return "";
    }
    /**
     * position must be below tabTitles.length, since the label is read straight from that array.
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
     * Run after setupWithViewPager has created the tabs; a missing tab at an index is skipped.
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
    public void highlightTab(TabLayout.Tab selectedTab) {
        View tabHeader = selectedTab.getCustomView();
        if (tabHeader != null) {
            TextView tabLabel = tabHeader.findViewById(R.id.tab_textview);
            tabLabel.setTextColor(ContextCompat.getColor(this, R.color.textColorPrimary));
        }
    }
    /**
     * The View argument is not read; for example promoId "N0" or "" does nothing, while any other
     * id is handed with its detail to PromoFunction.setPromotion.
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
        if (isEnglish) {
            sectionTitle = getResources().getString(R.string.samayal_title_en);
        } else {
            sectionTitle = getResources().getString(R.string.samayal_title);
        }
        // A recreated activity takes the codes and the ad setting from the saved bundle; a fresh
        // launch takes only the codes from the intent and leaves the ad setting alone.
        if (savedInstanceState != null) {
            authorId = savedInstanceState.getString("authorId");
            catCode = savedInstanceState.getString("catCode");
            CalendarApp.setModuleAdsDisplaySettings(savedInstanceState.getString("adStatus"));
        } else {
            authorId = getIntent().getStringExtra("authorId");
            catCode = getIntent().getStringExtra("catCode");
        }
        headerImage = findViewById(R.id.collapse_image_container);
        if (isEnglish) {
            tabTitles = new String[]{getResources().getString(R.string.latest_en),
                    getResources().getString(R.string.popular_en),
                    getResources().getString(R.string.category_en)};
        } else {
            tabTitles = new String[]{
                    getResources().getString(R.string.latest),
                    getResources().getString(R.string.popular),
                    getResources().getString(R.string.category)
            };
        }
        // Shared singleton loader, initialised with defaults only when nothing else has
        // initialised it.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.banner_placeholder)
                .showImageForEmptyUri(R.drawable.banner_placeholder)
                .showImageOnFail(R.drawable.banner_placeholder)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ViewPager pager = findViewById(R.id.viewpager_container);
        setupPager(pager);
        // With three pages a limit of 2 keeps every page alive from any position: on page 0, pages
        // 1 and 2 stay, so switching tabs does not rebuild the category page.
        pager.setOffscreenPageLimit(2);
        tabLayout = findViewById(R.id.tabs_container);
        // setupWithViewPager recreates the tabs from getPageTitle, so custom tab views are
        // attached only after it.
        tabLayout.setupWithViewPager(pager);
        pager.setCurrentItem(initialTab);
        setupTabViews();
        // The selection listener is registered after the initial tab is selected, so that tab is
        // coloured here directly.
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
                    tabTitle.setTextColor(ContextCompat.getColor(SamayalListDashBoard.this, R.color.textColorSecondary));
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
        // Cancels queued Volley requests under both tags this screen's pages may use once the
        // activity is destroyed.
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("SAMAYAL_LIST_URL");
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("SAMAYAL_CAT");
    }
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("authorId",authorId);
        outState.putString("catCode",catCode);
        // Keeps the CalendarApp ad setting so onCreate can push it back after recreation;
        // subcategory is not saved because the adapter always sends "0".
        outState.putString("adStatus",CalendarApp.getModuleAdsDisplaySettings());
    }
    private class SamayalListPagerAdapter extends FragmentPagerAdapter {
        public SamayalListPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public int getCount() {
            return tabTitles.length;
        }
        @NonNull
        @Override
        public Fragment getItem(int index) {
            // getItem runs only for positions with no fragment in the fragment manager, so these
            // arguments are fixed at a page's first creation.
            Bundle bundle = new Bundle();
            bundle.putString("type", getTypeCode(index));
            bundle.putString("authorId", authorId);
            bundle.putString("catCode", catCode);
            bundle.putString("subCatCode", "0");
            // Position 2 gives "C" and goes to the category fragment without a catDashBoard entry;
            // positions 0 and 1 get list fragments marked "N".
            if (getTypeCode(index).equalsIgnoreCase("C")) {
                return SamayalCategoryFrag.newInstance(bundle);
            } else {
                bundle.putString("catDashBoard", "N");
                return SamayalListFrag.newInstance(bundle);
            }
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
