/*
 * Builds a three-tab pager for one author's articles. Each tab gets a fragment whose arguments
 * carry the author id, a one-letter type from typeForTab and a starting category. The list
 * fragments call updateHeader when their response arrives, which swaps in the section title, the
 * banner image and the promotion code that PromoFunction later uses. The author id lives in a
 * static field, restored from saved state or taken from the launching intent, and onDestroy
 * cancels the section's pending network requests.
 */
package com.dranevia.tamilcalendar.vasthu;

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

import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TypefaceCache;
import com.dranevia.utils.LocaleHelper;
import com.dranevia.utils.TextConverter;
import com.dranevia.utils.VolleyManager;
import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * One author's vasthu or numerology articles (URL_TYPE picks the section) in Latest, Popular and
 * Category tabs. The lists are VasthuListFragment (catDashBoard "N", so they report their header
 * here); the category tab is VasthuCategoryFragment, whose tiles open VasthuCategoryDashBoard.
 */
public class VasthuListingDashBoard extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance of this activity in the process. The pager reads
     * it when it creates a tab fragment, and onSaveInstanceState keeps it across recreation.
     */
    static String authorId = "";
    private String[] tabTitles;
    private boolean english;
    private boolean isVasthu;
    private TextView sectionTitle;
    private ImageView collapseImage;
    private TabLayout tabLayout;
    private DisplayImageOptions bannerOptions;
    private ImageLoader imageLoader;
    /**
     * "N0" marks that no promotion has arrived yet; PromoFunction ignores taps until updateHeader
     * stores some other code.
     */
    private String promoCode = "N0", promoName;

    private void applySectionTitle(String titleStr) {
        // In the non-English view the text goes through TextConverter.convert and is drawn in the
        // bold Bamini face; English text is set as given.
        if (!english) {
            Typeface po = TypefaceCache.getTypeface("fonts/Bamini.ttf", this);
            sectionTitle.setTypeface(po, Typeface.BOLD);
            sectionTitle.setText(TextConverter.convert(titleStr));
        } else
            sectionTitle.setText(titleStr);
    }

    /** Called by the list fragments with the header of their response. */
    public void updateHeader(String ID, String name, String url, String text) {
        applySectionTitle(text);
        imageLoader.displayImage(url, collapseImage, bannerOptions);
        // Stored after the title and banner, so a tap on the banner from now on promotes the code
        // and name from this header.
        promoCode = ID;
        promoName = name;
    }

    /** Position 0 is latest ("L"), 1 popular ("P"), 2 the categories ("C"). */
    public String typeForTab(int position) {
        switch (position) {
            case 0:
                return "L";
            case 1:
                return "P";
            case 2:
                return "C";
            default:
                // Any position outside 0 to 2 gives an empty type.
                return "";
        }
    }

    public View createTabView(int position) {
        // The English view inflates its own tab layout; the label comes from tabTitles, so the
        // position must be below its length of three.
        View tab = LayoutInflater.from(this).inflate(english ? R.layout.custom_tab_view_en : R.layout.custom_tab_view, null);
        TextView tv = tab.findViewById(R.id.tab_textview);
        tv.setText(tabTitles[position]);
        return tab;
    }

    public void highlightTab(TabLayout.Tab tab, int color) {
        View tabView = tab.getCustomView();
        // Tabs without a custom view are left unchanged.
        if (tabView != null) {
            TextView tv = tabView.findViewById(R.id.tab_textview);
            tv.setTextColor(ContextCompat.getColor(this, color));
        }
    }

    public void PromoFunction(View view) {
        // For example, a promoCode of "N0", "n0" or "" does nothing; any other code calls
        // setPromotion with the name stored beside it.
        if (!promoCode.equalsIgnoreCase("N0") && !promoCode.isEmpty()) {
            new PromoFunction().setPromotion(promoCode, promoName, this);
        }
    }

    public void finishSection(View view) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before setContentView, so the layout and the strings read below
        // load in the chosen language.
        new LocaleHelper(this).applyLocale(getResources().getConfiguration());
        english = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ENGLISH_VIEW", false);
        isVasthu = PreferenceManager.getDefaultSharedPreferences(this).getString("URL_TYPE", "").equalsIgnoreCase("vasthu");
        setContentView(R.layout.vasthu_activity_main);
        sectionTitle = findViewById(R.id.section_title);
        ((ImageView) findViewById(R.id.close)).setImageResource(R.drawable.back);
        // This default section title shows until a list fragment reports its header through
        // updateHeader.
        applySectionTitle(english ? getString(isVasthu ? R.string.vasthupalan_title_en : R.string.numerology_en)
                : getString(isVasthu ? R.string.vasthupalan_title : R.string.numerology));
        collapseImage = findViewById(R.id.collapse_image_container);
        tabTitles = english ? new String[]{getString(R.string.latest_en), getString(R.string.popular_en), getString(R.string.category_en)}
                : new String[]{getString(R.string.latest), getString(R.string.popular), getString(R.string.category)};
        // Saved state takes precedence over the intent, so a recreated activity keeps the author
        // it was showing.
        authorId = savedInstanceState != null ? savedInstanceState.getString("authorId") : getIntent().getStringExtra("authorId");

        imageLoader = ImageLoader.getInstance();
        // The shared loader is initialised only once per process; later activities skip init.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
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
        pager.setAdapter(new ListingPagerAdapter(getSupportFragmentManager()));
        // A limit of 2 with three tabs keeps every tab fragment alive, so switching tabs does not
        // rebuild a fragment or repeat its request.
        pager.setOffscreenPageLimit(2);
        tabLayout = findViewById(R.id.tabs_container);
        tabLayout.setupWithViewPager(pager);
        // Custom views are attached after setupWithViewPager, because that call is what creates
        // the tabs from the adapter.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(createTabView(i));
            }
        }
        // The listener only reacts to later changes, so the first tab is highlighted here by hand.
        highlightTab(tabLayout.getTabAt(0), R.color.textColorPrimary);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                highlightTab(tab, R.color.textColorPrimary);
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                highlightTab(tab, R.color.textColorSecondary);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests carrying these section tags are cancelled, so their responses are not delivered
        // once the activity is gone.
        VolleyManager.getInstance(this).getRequestQueue().cancelAll(isVasthu ? "VASTHU_LIST" : "NUMEROLOGY_LIST");
        VolleyManager.getInstance(this).getRequestQueue().cancelAll(isVasthu ? "VASTHU_LIST_CAT" : "NUMEROLOGY_LIST_CAT");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("authorId", authorId);
    }

    private class ListingPagerAdapter extends FragmentPagerAdapter {

        ListingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Every author's list starts across all categories ("0").
            Bundle b = new Bundle();
            b.putString("authorId", authorId);
            b.putString("type", typeForTab(position));
            b.putString("catCode", "0");
            // The category tab gets VasthuCategoryFragment; the two list tabs get
            // VasthuListFragment with catDashBoard set to "N".
            if (typeForTab(position).equals("C")) {
                return VasthuCategoryFragment.newInstance(b);
            }
            b.putString("catDashBoard", "N");
            return VasthuListFragment.newInstance(b);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }
}
