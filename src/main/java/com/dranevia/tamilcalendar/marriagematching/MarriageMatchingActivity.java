/*
 * Hosts a two-page swipe view, a matching page and a matched-stars page, with custom tab labels in
 * English or Tamil chosen by the ENGLISH_VIEW preference. onCreate builds the adapter, binds the
 * tabs to it, replaces each tab view with a label from tabTitles and colors the selected tab, and
 * the tab listener then keeps colors and the current page in step. Users without a yearly
 * subscription or donation get banner and interstitial ads driven by the "MMA" placement string.
 * Activity results are forwarded to the page currently shown, and leaving through back or the
 * close button runs the exit ad handling before finishing.
 */
package com.dranevia.tamilcalendar.marriagematching;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import app.matching.MarriageMatchFragment;
import app.matching.MatchedStarsFragment;

import com.dranevia.tamilcalendar.AdsDisplay;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.FontScaleHelper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarriageMatchingActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    private boolean englishView;
    private String[] tabTitles;
    /**
     * True when either YEARLY_SUBSCRIPTION or IS_DONATED is set in the app's private preference
     * file; every ad call in this class checks it.
     */
    private boolean isPaidUser;
    /**
     * Holds the pieces of the "MMA" entry split on '-'. It stays null for paid users or when no
     * placement pages are loaded, which also blocks the banner reload for request code 2.
     */
    private String[] adPlacements = null;
    private AdsDisplay adsDisplay;
    private View adContainer;

    /**
     * Static accessor that the anonymous tab listener uses to reach the pager.
     */
    static ViewPager getViewPager(MarriageMatchingActivity mainActivity) {
        return mainActivity.viewPager;
    }

    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        MarriageMatchFragment marriageMatchFragment = new MarriageMatchFragment();
        // newInstance is called on a throwaway instance and its result is cast back; the positions
        // 0 and 1 match the tab order.
        marriageMatchFragment =
                (MarriageMatchFragment) marriageMatchFragment.newInstance(0);
        // Both pages get the app name as their page title, but initTab later overwrites each tab's
        // visible text with tabTitles.
        pagerAdapter.addFragment(marriageMatchFragment, getResources().getString(R.string.app_name));

        MatchedStarsFragment matchedStarsFragment = new MatchedStarsFragment();
        matchedStarsFragment = (MatchedStarsFragment) matchedStarsFragment.newInstance(1);
        pagerAdapter.addFragment(matchedStarsFragment, getResources().getString(R.string.app_name));

        viewPager.setAdapter(pagerAdapter);
    }

    public void finishActivity(View view) {

        // Ads are only touched for unpaid users, and adsDisplay is created in onCreate for
        // everyone, so it is not null here.
        if (!isPaidUser) {
            adsDisplay.loadInterstitialAltIfEnabled(adPlacements);
            adsDisplay.hideBannerIfFlagged(adPlacements);
        }

        finish();
    }

    public int getContextCompactColor(int colorId) {
        return ContextCompat.getColor(MarriageMatchingActivity.this, colorId);
    }

    /**
     * The view is inflated without a parent because setCustomView attaches it, and both layouts
     * must contain custTabText.
     */
    public View getTabView(int position) {
        View root = null;

        if (!englishView) {
            root = LayoutInflater.from(this).inflate(R.layout.custom_tab_tamil, null);
        } else {
            root = LayoutInflater.from(this).inflate(R.layout.custom_tab_english, null);
        }

        ((TextView) root.findViewById(R.id.custTabText)).setText(tabTitles[position]);

        return root;
    }

    public void initTab() {
        // Loops over the title array rather than the tab count, so tabTitles must not have more
        // entries than the adapter has pages, or getTabAt returns null.
        int tabCount = tabTitles.length;

        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(getTabView(i));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry data are forwarded, and only to the page the adapter last made
        // primary.
        if (data != null) {
            Fragment fragment = pagerAdapter.getCurrentFragment();
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        // Request code 2 rebuilds AdsDisplay and shows the banner again, but only for unpaid users
        // who have placements.
        if (requestCode == 2
                && !isPaidUser && adPlacements != null) {
            adsDisplay = new AdsDisplay(MarriageMatchingActivity.this);
            adsDisplay.showBannerIfEnabled(adContainer, adPlacements);
        }

    }

    @Override
    public void onBackPressed() {
        if (!isPaidUser) {
            adsDisplay.loadInterstitialAltIfEnabled(adPlacements);
            adsDisplay.hideBannerIfFlagged(adPlacements);
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());

        SharedPreferences defaultPreference =
                PreferenceManager
                        .getDefaultSharedPreferences(MarriageMatchingActivity.this);
        englishView = defaultPreference.getBoolean(
                "ENGLISH_VIEW", false);

        if (englishView) {
            setContentView(R.layout.activity_marriage_matching_en);
            tabTitles = getResources().getStringArray(R.array.matching_tab_names_en);
        } else {
            setContentView(R.layout.activity_marriage_matching_tam);
            tabTitles = getResources().getStringArray(R.array.matching_tab_names_ta);
        }

        // View Pager
        viewPager = findViewById(R.id.marriage_matching_viewpager);
        // On recreation the pager is detached before the new adapter is attached.
        // FragmentPagerAdapter finds fragments already held by the manager by tag, so restored
        // pages can be reused in place of the fresh instances.
        if (savedInstanceState != null) {
            viewPager.setAdapter(null);
        }
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.matching_tabs);
        tabLayout.setupWithViewPager(viewPager);

        initTab();

        viewPager.setCurrentItem(0);
        // Only tab 0 is colored here; the other tabs keep their layout's default color until they
        // are first unselected.
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        selectedTabColor(tab);

        SharedPreferences preferences =
                getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        isPaidUser = preferences.getBoolean("YEARLY_SUBSCRIPTION", false);
        // A donation counts the same as a subscription.
        if (!isPaidUser) {
            isPaidUser = preferences.getBoolean("IS_DONATED", false);
        }

        ArrayList<HashMap<String, String>> explicitFSAdsPages = CalendarApp.getExplicitFSAdsPages();
        adContainer = findViewById(R.id.marriage_match_container);
        adsDisplay = new AdsDisplay(MarriageMatchingActivity.this);

        if (!isPaidUser && explicitFSAdsPages != null) {
            // Takes the first map from the placement list, so an entry like "a-b" gives {"a",
            // "b"}.
            adPlacements = explicitFSAdsPages.get(0).get("MMA").split("-");
            adsDisplay.showBannerIfEnabled(adContainer, adPlacements);
            adsDisplay.loadInterstitialIfEnabled(adPlacements);
        } else {
            adContainer.setVisibility(View.GONE);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab != null) {
                    selectedTabColor(tab);
                    getViewPager(MarriageMatchingActivity.this).setCurrentItem(
                            tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View root = tab.getCustomView();
                // When a tab has lost its custom view, initTab rebuilds all tab views before the
                // color is set.
                if (root == null) {
                    initTab();
                    root = tab.getCustomView();
                }
                TextView textView = root.findViewById(R.id.custTabText);
                textView.setTextColor(getContextCompactColor(R.color.tab_non_selected_color));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // Reattaches the adapter once the listener is in place and notifies the pager that its
        // data changed.
        if (savedInstanceState != null) {
            viewPager.setAdapter(pagerAdapter);
            pagerAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    public void selectedTabColor(TabLayout.Tab tab) {
        View root = tab.getCustomView();
        if (root == null) {
            initTab();
            root = tab.getCustomView();
        }

        TextView textView = root.findViewById(R.id.custTabText);
        textView.setTextColor(getContextCompactColor(R.color.tab_selected_color));
    }

    private static class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Raw lists kept in step by addFragment, so index i in each list belongs to page i.
         */
        private final List fragments = new ArrayList<>();
        private final List titles = new ArrayList<>();
        private Fragment currentFragment;

        public TabPagerAdapter(FragmentManager fragmentManager) {

            super(fragmentManager);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        public int getCount() {
            return fragments.size();
        }

        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }

        /**
         * Records the page the pager marks as shown, which is what getCurrentFragment returns; it
         * stays null until the first call.
         */
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getCurrentFragment() != object) {
                currentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }
    }

}
