/*
 * Shows Ashtami and Navami days for a chosen year as two swipeable tabs, with a year spinner at
 * the top and a banner ad for users without a subscription or donation flag. onCreate reads the
 * starting tab type and the year from the saved state or the launching intent. loadFragments
 * builds one DayListFragment per tab, and SectionPagerAdapter binds them to the ViewPager. Picking
 * another year updates currentYear and calls notifyDataSetChanged, which makes getItemPosition
 * reload each attached fragment in place. Custom tab title views are then reapplied and the
 * current tab is recolored white.
 */
package com.dranevia.tamilcalendar.otc_auspicious;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.tamilcalendar.AdsDisplay;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TextArrayAdapter;
import com.dranevia.utils.FontScaleHelper;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class AshtamiNavami extends AppCompatActivity{

    ViewPager viewPager;
    private TabLayout tabLayout;
    Fragment ashtamiFragment, navamiFragment;
    View adContainer;
    AdsDisplay ads;
    boolean isSubscribed, isEnglish;
    String[] tabTitles;
    SectionPagerAdapter pagerAdapter;
    Spinner yearSpinner;
    /**
     * Counts spinner callbacks. It starts at 1 so the first onItemSelected, which the spinner
     * delivers for its initial selection, changes nothing; only later picks reload the lists.
     */
    int selectionCount =1;
    TextView titleView;
    /**
     * Tab to open first, as passed in at launch: "ASH" picks tab 0 and any other value picks tab
     * 1. It is saved in onSaveInstanceState together with currentYear.
     */
    String type;
    /**
     * Year string shared by both fragments. The spinner listener updates it, and getItemPosition
     * passes it to each fragment's reload.
     */
    String currentYear;




    /**
     * Builds both tab fragments, each with its own bundle, so the Ashtami fragment keeps "ASH" and
     * the Navami one gets "NAV". It must run before the adapter is set, because getItem returns
     * these fields.
     */
    void loadFragments(String year){
        Bundle bundle = new Bundle();
        bundle.putString("type","ASH");
        bundle.putString("CurrentYear", year);
        ashtamiFragment = new DayListFragment().withArguments(bundle);

        bundle =new Bundle();
        bundle.putString("type","NAV");
        bundle.putString("CurrentYear", year);
        navamiFragment = new DayListFragment().withArguments(bundle);

    }

    private void onBackClicked(View v){
        onBackPressed();
    }

    /**
     * Linear search for the year text. If the year is not in the list, the spinner keeps its first
     * item.
     */
    private void selectSpinnerItem(List<String> list, String currentYear){
        for(int i=0; i<list.size();i++) {
            if(currentYear.equals(list.get(i))) {
                yearSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * For non-subscribers, hides the banner and requests a module interstitial through an
     * anonymous BaseActivity. Any exception from that request is printed, and finish still runs.
     */
    @Override
    public void onBackPressed() {
        if (!isSubscribed) {
            ads.hideBannerAd();
            try {
                BaseActivity mBaseActivity = new BaseActivity() {
                };
                mBaseActivity.LoadModuleInterstitialAd();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontScaleHelper helper = new FontScaleHelper(this);
        helper.applyFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_otc_auspicious_ashtamiandnavami);



        // A user counts as subscribed when either the yearly subscription flag or the donation
        // flag is set in the app's private preferences. The language flag is read from the default
        // preferences instead.
        SharedPreferences prefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        isSubscribed = prefs.getBoolean("YEARLY_SUBSCRIPTION", false);

        if (!isSubscribed)
            isSubscribed = prefs.getBoolean("IS_DONATED", false);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        isEnglish = pref.getBoolean( "ENGLISH_VIEW", false);


        viewPager = findViewById(R.id.viewpager);

        ImageView back = findViewById(R.id.btnBack);
        back.setImageResource(R.drawable.material_arrow_back);

        titleView = findViewById(R.id.title);
        titleView.setText(getResources().getString(isEnglish?R.string.Ashtami:R.string.Ashtami2) + "/ "+ getResources().getString(isEnglish?R.string.Navami:R.string.Navami2) );


        yearSpinner = findViewById(R.id.spinner);
        ArrayList<String> items = new ArrayList<>();
        // Only these two years are offered, matching the 2025 and 2026 arrays that DayListFragment
        // parses.
        items.add("2025");
        items.add("2026");

        tabTitles = new String[]{getResources().getString(isEnglish?R.string.Ashtami:R.string.Ashtami2),getResources().getString(isEnglish?R.string.Navami:R.string.Navami2)};

        // A restored state wins over the intent, so the year chosen in the spinner survives
        // recreation.
        if (savedInstanceState!=null){
            type = savedInstanceState.getString("type");
            currentYear = savedInstanceState.getString("CurrentYear");
        }else{
            type = getIntent().getStringExtra("type");
            currentYear = getIntent().getStringExtra("CurrentYear");
        }



        adContainer = findViewById(R.id.adView2);
        // ads is only created here, so every later call on ads is guarded by !isSubscribed.
        if (!isSubscribed){
            ads = new AdsDisplay(this);
            ads.showBannerAd(adContainer);
        }else{
            adContainer.setVisibility(View.GONE);
        }

        back.setOnClickListener(v -> onBackClicked(v));




        TextArrayAdapter myArrayAdapter = new TextArrayAdapter(this, items);
        yearSpinner.setAdapter(myArrayAdapter);

        selectSpinnerItem(items, currentYear);

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // On selecting a spinner item
                if(selectionCount>1) {
                    currentYear = (String)yearSpinner.getSelectedItem();

                    if(viewPager.getAdapter()!=null) {
                        // notifyDataSetChanged makes the pager call getItemPosition for each
                        // attached fragment, which reloads it with the new currentYear. The
                        // TabLayout also rebuilds its tabs from the adapter and drops their custom
                        // views, so initTab and the white color are applied again.
                        pagerAdapter.notifyDataSetChanged();
                        initTab();
                        selectedTabColor(tabLayout.getTabAt(viewPager.getCurrentItem()));
                    }
                }
                selectionCount++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ImageView barMenuView = findViewById(R.id.btnBack);
        barMenuView.setOnClickListener((View view) -> {
            onBackPressed();
        });

        loadFragments(currentYear);
        tabLayout = findViewById(R.id.tabs);

        // The tabs are linked before the adapter is set. The TabLayout fills in its tabs when
        // setAdapter runs, so initTab below finds both.
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter = new SectionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTabColor(tab);
                // Keeps the pager page in step with a tapped tab.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    TextView textView = tabView.findViewById(R.id.tab_title);
                    textView.setTextColor(ContextCompat.getColor(AshtamiNavami.this, R.color.text_hint_dark));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Example: type "NAV" opens page 1 and colors tab 1. The comparison ignores case.
        viewPager.setCurrentItem(type.equalsIgnoreCase("ASH")?0:1);

        // Runs after setAdapter so that getTabAt returns real tabs.
        initTab();
        selectedTabColor(tabLayout.getTabAt(type.equalsIgnoreCase("ASH")?0:1));
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("type", type);
        outState.putString("CurrentYear", currentYear);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {

            // Once the window has focus the views have measured widths. The title is sized to the
            // space left between the back button and the spinner, and padded by their width
            // difference so its centered text sits at the screen's center. Example: with a 1080 px
            // screen, a 300 px spinner and a 120 px back button, the title width is 655 and the
            // left padding is 180.
            DisplayMetrics display = getResources().getDisplayMetrics();
            int swidth = display.widthPixels;
            ImageView menu = findViewById(R.id.btnBack);
            Spinner spinner = findViewById(R.id.spinner);
            TextView title = findViewById(R.id.title);
            title.setWidth(swidth - spinner.getWidth() - menu.getWidth()-5);
            title.setGravity(Gravity.CENTER);
            title.setPadding(spinner.getWidth() - menu.getWidth(), 0, 0, 0);
            title.requestLayout();
            // Fixing the measured widths keeps the back button and spinner from resizing when the
            // title is laid out again.
            menu.getLayoutParams().width = menu.getWidth();
            menu.requestLayout();
            spinner.getLayoutParams().width = spinner.getWidth();
            spinner.requestLayout();
        }
    }

    /**
     * Inflates the custom tab title layout without a parent. position must be 0 or 1, the indices
     * of tabTitles.
     */
    public View getTabView(int position) {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(R.layout.tab_title, null);
        TextView tv = view.findViewById(R.id.tab_title);
        tv.setText(tabTitles[position]);
        return view;
    }

    /**
     * Gives each existing tab a fresh custom view and skips tabs that do not exist yet, so it only
     * has an effect after the adapter is set.
     */
    public void initTab() {
        int count = tabTitles.length;
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View customView = getTabView(i);
            if (customView != null && tab != null) {
                tab.setCustomView(customView);
            }
        }
    }

    /**
     * Colors the given tab's title white; onTabUnselected sets the hint color back. Nothing shows
     * unless initTab has given the tab a custom view.
     */
    public void selectedTabColor(TabLayout.Tab tab) {
        View tabView = tab.getCustomView();
        if (tabView != null) {
            TextView textView = tabView.findViewById(R.id.tab_title);
            textView.setTextColor(ContextCompat.getColor(AshtamiNavami.this, R.color.white));
        }
    }

    public class SectionPagerAdapter extends FragmentPagerAdapter {

        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        /**
         * Returns the fragments made by loadFragments: position 0 gives Ashtami, 1 gives Navami,
         * and any other position gives null.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {

                case 0:
                    return ashtamiFragment;
                case 1:
                    return navamiFragment;
            }
            return null;
        }

        /**
         * Uses the position as a stable id, so the fragment manager finds the same tag for each
         * page.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reloads the fragment with its own type argument and the current year. It then returns
         * the default result, so the pager keeps the existing fragment instead of replacing it.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {

            DayListFragment fragment = (DayListFragment)object;
            if (fragment != null) {
                String type = fragment.getArguments().getString("type");
                fragment.reload(type, currentYear);


            }
            return super.getItemPosition(object);
        }

        /**
         * Two pages, one per entry in tabTitles.
         */
        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }
}
