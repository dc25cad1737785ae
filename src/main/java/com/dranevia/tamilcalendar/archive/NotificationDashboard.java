/*
 * Hosts a two-page notification screen: a pager shows NotificationFragment first and
 * NotificationLocalFragment second, and a tab strip with custom text views is recoloured as tabs
 * are selected. The English-view preference is read first in onCreate and chooses both the layout
 * and the tab titles. The titles array must exist before the pager and tabs are built. A result
 * from a nested screen sets flags that the TabStateListener methods report, telling which page
 * should refresh. A dash-separated flag string and the subscription state decide whether a banner
 * is shown and whether an interstitial is attempted on leaving.
 */
package com.dranevia.tamilcalendar.archive;

import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.utils.LocaleHelper;

import com.dranevia.tamilcalendar.AdsDisplay;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.R;
import com.google.android.material.tabs.TabLayout;

import listeners.TabStateListener;

public class NotificationDashboard extends AppCompatActivity implements TabStateListener {


    TabLayout tabLayout;
    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;
    /**
     * Position of the last tab chosen through the tab listener. It starts at 0, which matches the
     * first tab highlighted in onCreate.
     */
    int selectedTab;
    String[] tabTitles;
    /**
     * Refresh flags returned by shouldRefreshLatest and shouldRefreshFavourites. updateTabFlags
     * sets them, and at most one of the two is true.
     */
    boolean latestTabSelected;
    boolean favouritesTabSelected;
    boolean englishView;
    private AdsDisplay bannerAd;
    private AnalyticsTracker analyticsTracker;
    /**
     * Parts of the banner flag string after splitting on dashes. Index 0 gates the banner and
     * index 1 gates the interstitial on back. It stays null until applyBannerFlags runs.
     */
    private String[] bannerFlags;
    /**
     * True when either the yearly subscription or the donation preference is set. It suppresses
     * both ads.
     */
    boolean isSubscribed;
    SharedPreferences prefs;


    /**
     * Called only on back navigation, under the same flag-and-subscription test that makes
     * showBanner create bannerAd.
     */
    private void releaseBanner() {
        bannerAd.hideBannerAd();
    }


    private void setupPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Together with POSITION_NONE in getItemPosition, this makes the pager drop its page
        // fragments and rebuild them instead of keeping cached ones.
        pagerAdapter.notifyDataSetChanged();
    }


    /**
     * Supplies the two pages. Positions other than 0 and 1 would yield null, but getCount is 2, so
     * the pager only asks for those two.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private int pageCount = 2;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Reporting every page as gone makes any notifyDataSetChanged call recreate the
            // fragments through getItem.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = null;
            Bundle args;
            switch (position) {
                case 0:
                    args = new Bundle();
                    f = NotificationFragment.newInstance(args);
                    break;
                case 1:
                    args = new Bundle();
                    f = NotificationLocalFragment.newInstance(args);
                    break;
            }
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads the titles set by setupLayout, so setupLayout must run before the pager is
            // attached to the tab layout.
            return tabTitles[position];
        }

    }

    /**
     * Builds an anonymous BaseActivity only to trigger its interstitial load. Any exception is
     * printed and swallowed, so onBackPressed still finishes.
     */
    private void showDonationPrompt() {
        try {
            BaseActivity baseActivity = new BaseActivity() {};
            baseActivity.LoadModuleInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setupLayout()
    {
        // The locale is applied before the layout is inflated and before the title strings are
        // read.
        final LocaleHelper localeUpdater = new LocaleHelper(this);
        localeUpdater.applyLocale(getResources().getConfiguration());

        // Both branches produce exactly two titles. This must match the adapter's page count,
        // because setupTabs indexes tabs by title position.
        if(!englishView) {
            setContentView(R.layout.notification_activity_main);
            tabTitles = new String[]{getString(R.string.otc_latest), getString(R.string.otc_favourites)};
        }
        else {
            setContentView(R.layout.notification_activity_main_en);
            tabTitles = new String[]{getString(R.string.latest_en),getString(R.string.favourites_en)};
        }
    }


    public void showBanner() {
        View adHolder = findViewById(R.id.bannerholder);
        bannerAd = new AdsDisplay(this);
        bannerAd.showBannerAd(adHolder);
    }

    /**
     * Example: returning with a changed favourite while selectedTab is 1 gives latest false and
     * favourites true. Returning without a change sets both to false, so neither page refreshes.
     */
    public void updateTabFlags(boolean favStateChanged)
    {
        if(favStateChanged)
        {
            if(selectedTab == 0)
            latestTabSelected = true;
            else
                latestTabSelected = false;

            if(selectedTab == 1)
                favouritesTabSelected = true;
            else
                favouritesTabSelected = false;
        }
        else
        {
            latestTabSelected = false;
            favouritesTabSelected = false;
        }
    }

    public int resolveColor(int id)
    {
        return ContextCompat.getColor(this,id);
    }

    /**
     * The inflated layout must contain a TextView with id tab_textview, because highlightTab and
     * the unselect listener look it up there.
     */
    public View createTabView(final int position) {
        View tabView;
        if(!englishView)
        tabView = LayoutInflater.from(this).inflate(R.layout.otc_custom_tab_view, null);
        else
        tabView = LayoutInflater.from(this).inflate(R.layout.custom_tab_view_en, null);

        TextView tabTextView = tabView.findViewById(R.id.tab_textview);
        tabTextView.setText(tabTitles[position]);
        return tabView;
    }

    public void setupTabs() {
        // getTabAt returns a tab here because setupWithViewPager already created one tab per
        // adapter page. That makes two tabs, equal to the title count.
        for(int i = 0, n = tabTitles.length; i < n; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(createTabView(i));
        }
    }

    public void highlightTab(TabLayout.Tab tab)
    {
        // Needs the custom view installed by setupTabs. The unselected colour, textColorSecondary,
        // is applied in the listener.
        TextView tabTextView = tab.getCustomView().findViewById(R.id.tab_textview);
        tabTextView.setTextColor(resolveColor(R.color.textColorPrimary));
    }

    public void applyBannerFlags(String value)
    {
        String flags;
        // A null or blank value falls back to all zeros, which hides the banner. Example:
        // "1-1-0-0" shows the banner for a non-subscriber and also enables the interstitial on
        // back.
        if(value!=null && !value.trim().isEmpty())
            flags = value;
        else
            flags = "0-0-0-0";

        bannerFlags = flags.split("-");
        if(bannerFlags!=null)
        {
            // Each part that is read must parse as an integer, since parseInt throws on
            // non-numeric text.
            if (Integer.parseInt(bannerFlags[0]) == 1 && !isSubscribed )
            {
                showBanner();
            }
            else
                findViewById(R.id.bannerholder).setVisibility(View.GONE);
        }
        else
            findViewById(R.id.bannerholder).setVisibility(View.GONE);
    }

    public void finishActivity(View view)
    {
        // Lets a view's click handler reuse the back logic, including ad cleanup and the OK
        // result.
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result that carries data updates the refresh flags. Any other result leaves
        // the previous flags in place.
        if (resultCode == RESULT_OK && data!=null) {
            boolean refreshList =  data.getBooleanExtra("favStateChanged",false);
            if(refreshList)
            {
                updateTabFlags(true);
            }
            else
                updateTabFlags(false);
        }
        //reset banner after returning from a nested activity
        if(bannerFlags!=null)
        {
            // Makes the same decision as applyBannerFlags, reusing the parts it stored. If it
            // never ran, the holder is hidden.
            if (Integer.parseInt(bannerFlags[0]) == 1 && !isSubscribed )
            {
                showBanner();
            }
            else
                findViewById(R.id.bannerholder).setVisibility(View.GONE);
        }
        else
            findViewById(R.id.bannerholder).setVisibility(View.GONE);
    }


    @Override
    public void onBackPressed() {
        // With null flags neither ad action runs; only the result is set and the activity
        // finishes.
        if(bannerFlags!=null) {
            if (Integer.parseInt(bannerFlags[0]) == 1 && !isSubscribed )
                releaseBanner();
            // Index 1 needs at least two dash-separated parts; the default string has four.
            if (Integer.parseInt(bannerFlags[1]) == 1 && !isSubscribed)
                showDonationPrompt();
        }
        // -1 equals RESULT_OK, so the caller sees a successful result on every exit through this
        // method.
        setResult(-1);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setupLayout, which uses it to pick the layout and titles.
        englishView = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ENGLISH_VIEW",false);
        setupLayout();

        analyticsTracker = new AnalyticsTracker(this);
        analyticsTracker.logUnused("NOTIFICATION_LIST");

        viewPager = findViewById(R.id.viewpager);
        setupPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        // Creates the tabs from the adapter. setupTabs must follow to replace their default views
        // with the custom ones.
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();

        //highlight first by default
        highlightTab(tabLayout.getTabAt(0));
        // The yearly subscription is checked first, and the donation flag is read only when it is
        // false.
        prefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        isSubscribed = prefs.getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!isSubscribed) {
            isSubscribed = prefs.getBoolean("IS_DONATED", false);
        }
        // The listener is added after the first highlight, so tab 0 gets its initial styling
        // directly rather than through onTabSelected.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Stored for updateTabFlags, which turns it into a refresh flag when a nested
                // screen returns.
                selectedTab = tab.getPosition();
                highlightTab(tab);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tabTextView = tab.getCustomView().findViewById(R.id.tab_textview);
                tabTextView.setTextColor(resolveColor(R.color.textColorSecondary));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // user click selected tab again
            }
        });


    }

    @Override
    public boolean shouldRefreshLatest() {
        // Answers TabStateListener callers. The value changes only through updateTabFlags.
        return latestTabSelected;
    }

    @Override
    public boolean shouldRefreshFavourites() {
        return favouritesTabSelected;
    }
}
