/*
 * Tabbed festival screen for one year. Four pages sit in a ViewPager, each a FestivalFragment
 * built from its position and the year, and they are linked to a TabLayout whose tabs use custom
 * Tamil or English views. The intent supplies "position" (the 1-based starting tab) and "year" as
 * strings. Users with the yearly-subscription or donation flag see no ads. Others get a banner and
 * an interstitial governed by the "-"-separated "FES" value from the first entry of CalendarApp's
 * explicit ad pages, and the banner flag is checked again on exit through finishSection or back.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.utils.FontScaleHelper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class festival extends AppCompatActivity {
    private ViewPager viewPager;
    FestivalPagerAdapter pagerAdapter;
    String[] tabTitles;
    private TabLayout tabLayout;
    AdsDisplay adsDisplay;
    View adContainer;
    /**
     * True when either YEARLY_SUBSCRIPTION or IS_DONATED is set in the named preferences file.
     */
    boolean subscribed;
    /**
     * Pieces of the "FES" value split on "-", handed to AdsDisplay on create and on exit; left
     * unset when the user is subscribed or no ad data exists.
     */
    String[] festivalDates;
    boolean englishView = false;
    int year;

    /**
     * Static accessor the anonymous tab listener uses to reach the pager.
     */
    static ViewPager getViewPager(festival festival) {
        return festival.viewPager;
    }

    /**
     * The header is the localized festivals string followed by a space and the year from the
     * intent.
     */
    private void updateHeaderText() {
        TextView pageHeaderTv = findViewById(R.id.navigationBarHeading);
        if (this.englishView)
            pageHeaderTv.setText(getResources().getString(R.string.festivals)+" "+year);
        else
            pageHeaderTv.setText(getResources().getString(R.string.festivals_tm)+" "+year);
    }

    /**
     * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager rebuild
     * every page.
     */
    private void setupPager(ViewPager viewPager) {
        pagerAdapter = new FestivalPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
    }

    // Method to finish this festival section
    public void finishSection(View v) {
        // Only non-subscribed users had ads set up, so only they go through the exit check.
        if (!this.subscribed)
            adsDisplay.hideBannerIfFlagged(festivalDates);
        finish();
    }

    // Method to get color based on input
    public int getContextCompactColor(int id) {
        return ContextCompat.getColor(this, id);
    }

    // Method to get tab view for a specific position
    public View getTabView(int position) {
        // Uses the Tamil layout unless English view is on; the label comes from tabTitles at the
        // same index.
        View view;
        if(!this.englishView) {
            view = LayoutInflater.from(this).inflate(R.layout.tab_tamil_layout, null);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.tab_layout, null);
        }
        TextView tabTextView = view.findViewById(R.id.tabLayoutTextview);
        tabTextView.setText(tabTitles[position]);
        return view;
    }

    // Method to initialize tab layout
    public void initTab() {
        // setupWithViewPager has already created one tab per adapter page, four in all; if
        // tabTitles is longer, getTabAt returns null and requireNonNull throws.
        int tabCount = tabTitles.length;
        for (int i = 0; i < tabCount; i++) {
            Objects.requireNonNull(this.tabLayout.getTabAt(i)).setCustomView(getTabView(i));
        }
    }

    // Handle back press the same way as finishSection
    @Override
    public void onBackPressed() {
        if (!subscribed)
            adsDisplay.hideBannerIfFlagged(festivalDates);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontScaleHelper fontHelper = new FontScaleHelper(this);
        fontHelper.applyFontScale(getResources().getConfiguration());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        this.englishView = sharedPreferences.getBoolean("ENGLISH_VIEW", false);

        setContentView(R.layout.festivals_tabbed_layout);

        if (!this.englishView) {
            this.tabTitles = getResources().getStringArray(R.array.festivals_list_tabs);
        } else {
            this.tabTitles = getResources().getStringArray(R.array.festivals_list_tabs_tamil);
        }
        // Both extras are parsed as ints; a missing or non-numeric value throws
        // NumberFormatException before the pager is wired.
        int position = Integer.parseInt(getIntent().getStringExtra("position"));
        this.year = Integer.parseInt(getIntent().getStringExtra("year"));
        ((ImageView)findViewById(R.id.navigationBarFestivalOrAdvImg)).setImageResource(R.drawable.ic_info_5);
        updateHeaderText();
        // Retrieve the subscription status from SharedPreferences
        SharedPreferences prefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        this.subscribed = prefs.getBoolean("YEARLY_SUBSCRIPTION", false);
        // A donation counts the same as a subscription for hiding ads.
        if (!this.subscribed)
            this.subscribed = prefs.getBoolean("IS_DONATED", false);

        ArrayList<HashMap<String, String>> explicitAdsData = CalendarApp.getExplicitFSAdsPages();
        this.adContainer = findViewById(R.id.bannerContainer);
        this.adsDisplay = new AdsDisplay(this);
        // Show ads if not subscribed and data is available
        if (!this.subscribed && explicitAdsData != null) {
            // Only the first map in the list is read.
            String allowedExplicitAdPages = explicitAdsData.get(0).get("FES");
            this.festivalDates = Objects.requireNonNull(allowedExplicitAdPages).split("-");
            //Banner
            adsDisplay.showBannerIfEnabled(this.adContainer, this.festivalDates);
            // Interstitial
            adsDisplay.loadInterstitialIfEnabled(this.festivalDates);
        } else {
            this.adContainer.setVisibility(View.GONE);
        }
        this.viewPager = findViewById(R.id.viewPager);// viewpager
        setupPager(viewPager);
        this.tabLayout = findViewById(R.id.tabLayout);// tabs
        // Replaces the tab set with one tab per page, titled from getPageTitle, so custom views
        // must be added after this call, as initTab does.
        this.tabLayout.setupWithViewPager(viewPager);// setting viewpager to tablayout
        initTab();// intializing the tab layout
        // position is 1-based while tabs and pages are 0-based, so "1" selects the first tab. The
        // starting tab is colored directly because the listener is added only afterwards.
        selectedTabColor(Objects.requireNonNull(tabLayout.getTabAt(position - 1)));
        viewPager.setCurrentItem(position - 1);// select the requested tab
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Method to handle tab selection change
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTabColor(tab);
                // Keeps the pager in step with the tab that was tapped.
                getViewPager(festival.this).setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView textTabView = view.findViewById(R.id.tabLayoutTextview);
                    // Resets the text color of the tab that lost selection.
                    textTabView.setTextColor(getContextCompactColor(R.color.tab_title_unselected_color));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Method to set selected tab color
    public void selectedTabColor(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        if (view != null) {
            TextView textTabView = view.findViewById(R.id.tabLayoutTextview);
            textTabView.setTextColor(getContextCompactColor(R.color.tab_title_selected_color));
        }
    }

    class FestivalPagerAdapter extends FragmentStatePagerAdapter
    {
        public FestivalPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            return FestivalFragment.newInstance(position, year);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
        @Override
        public int getCount() {
            // Fixed page count; tabTitles must have no more entries than this for initTab to
            // succeed.
            return 4;
        }
        @Override
        public int getItemPosition(Object object) {
            // Marks every existing page as stale, so the pager recreates its fragments after a
            // data change.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
    }
}
