/*
 * Shows a twelve-page month calendar for the current year, with a spinner to switch to the other
 * supported year. onCreate reads the language and subscription preferences, picks the layout and
 * tab titles, and shows or hides the banner ad. It then reads today's month and year; only 2025
 * and 2026 go on to setupLayout, and any other year finishes and opens ForceUpdateActivity.
 * setupLayout fills the spinner, attaches a pager adapter, links the tabs and gives each tab a
 * custom text view. Later year choices swap between two adapters that differ only in the year
 * field they pass to each month page, while the tab listeners keep the text colour in step with
 * the selection.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class FastingActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
	CurrentYearPagerAdapter pagerAdapter;
	/**
	 * currentMonth comes from Calendar.MONTH, which counts from 0, so it is used directly as the
	 * tab and page index; selectionCount counts spinner callbacks so the first one can be skipped.
	 */
	int currentMonth = 0, currentYear = 0, otherYear = 0, selectionCount = 0;
	/**
	 * Indexed by page position in getTabView and in both adapters' getPageTitle, so it needs one
	 * entry for each of the twelve pages.
	 */
	String[] tabTitles;
	Spinner yearSpinner;
	/**
	 * subscribed becomes true if either the yearly subscription flag or the donation flag is set;
	 * adsDisplay is only created when it stays false.
	 */
	boolean englishView = false, subscribed = false;
    AdsDisplay adsDisplay;
	
	/**
	 * Reads yearSpinner, tabTitles, currentMonth and currentYear, so onCreate must set all of them
	 * before calling it.
	 */
	public void setupLayout(){
		//Populate the spinner
		ArrayList<String> options = new ArrayList<>();
		// These must match the years accepted in onCreate; if currentYear matched neither,
		// SelectYear would leave the spinner on its first item.
		options.add("2025");
		options.add("2026");
		
		//initiate our textarrayadapter
		TextArrayAdapter textArrayAdapter = new TextArrayAdapter(getApplicationContext(),options);		
		yearSpinner.setAdapter(textArrayAdapter);
		//select the selected option
		SelectYear(options, String.valueOf(currentYear));
		//Initialize Pager
		viewPager = findViewById(R.id.pager);
		// The adapter is attached before setupWithViewPager so the TabLayout creates its tabs from
		// the adapter's pages, and initTab then relies on those tabs existing.
		setCurrentYearAdapter(viewPager);
		
		tabLayout = findViewById(R.id.tabs);
	    tabLayout.setupWithViewPager(viewPager);
	    initTab();
	    // For example March gives currentMonth 2, so the third tab is coloured and the third page
	    // shown.
	    TabLayout.Tab currentTab = tabLayout.getTabAt(currentMonth);
	    Objects.requireNonNull(currentTab);
	    selectedTabColor(currentTab);
	    viewPager.setCurrentItem(currentMonth);
	    
	    /*CODE TO HANDLE YEAR SELECTION*/
	    yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {					
				// the first call comes from the initial selection
				if(selectionCount > 0 ) {
					// Later choices compare the chosen text with the current year, e.g.
					// currentYear 2025 and "2026" chosen attaches the other-year adapter, which
					// uses otherYear 2026; the tab and page for currentMonth are then restored, so
					// switching years keeps the same month in view.
					if(parent.getItemAtPosition(position).toString().equalsIgnoreCase(String.valueOf(currentYear))) {
						attachCurrentYearPager(FastingActivity.this, getViewPager(FastingActivity.this));
					} else {
						attachOtherYearPager(FastingActivity.this, getViewPager(FastingActivity.this));
					}
					TabLayout.Tab tab = getTabLayout(FastingActivity.this).getTabAt(currentMonth);
                    Objects.requireNonNull(tab);
                    selectedTabColor(tab);
					// Moves the tab indicator to the month at once; setCurrentItem then shows the
					// matching page.
					getTabLayout(FastingActivity.this).setScrollPosition(currentMonth, 0, true);
					getViewPager(FastingActivity.this).setCurrentItem(currentMonth);
				}
				// Incremented on every call, including the skipped first one.
				selectionCount ++;

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}        	
        }); 
	    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
	        @Override
	        public void onTabSelected(TabLayout.Tab tab) {
	        	// on changing the page, make respected tab selected
	            selectedTabColor(tab);
	            viewPager.setCurrentItem(tab.getPosition());
	        }

	        @Override
	        public void onTabUnselected(TabLayout.Tab tab) {
	        	// A tab without a custom view is left as it is.
	        	View view = tab.getCustomView();
	        	if(view != null) {
		            TextView textView = view.findViewById(R.id.tabItem);
		            textView.setTextColor(FastingActivity.this.getContextCompactColor(R.color.viewpagertabunselected));
	        	}
	        }

	        @Override
	        public void onTabReselected(TabLayout.Tab tab) {

	        }
	    });
		
	}

    /**
     * These static helpers give the anonymous spinner listener access to the activity's pager and
     * tabs through an explicit instance.
     */
    static TabLayout getTabLayout(FastingActivity activity) {
        return activity.tabLayout;
    }

    static ViewPager getViewPager(FastingActivity activity) {
        return activity.viewPager;
    }

    static void attachCurrentYearPager(FastingActivity activity, ViewPager pager) {
        activity.setCurrentYearAdapter(pager);
    }

    static void attachOtherYearPager(FastingActivity activity, ViewPager pager) {
        activity.setOtherYearAdapter(pager);
    }
	
	/**
	 * Follows the same ad handling and finishing path as onBackPressed; the View argument is not
	 * read.
	 */
	public void finishfullmooon(View v) {
		if(!subscribed) {
            adsDisplay.hideBannerAd();
            // adsDisplay is non-null here because onCreate creates it whenever subscribed is
            // false; an anonymous BaseActivity subclass is built only to call
            // LoadModuleInterstitialAd.
            new BaseActivity() {}.LoadModuleInterstitialAd();
        }
		this.finish();
	}
	public int getContextCompactColor(int id) {
		return ContextCompat.getColor(this, id);
	}

    /**
     * Both language layouts must contain a TextView with id tabItem, which receives
     * tabTitles[position].
     */
    public View getTabView(int position) {
	    View view;
		if(!englishView) {
			view = LayoutInflater.from(this).inflate(R.layout.event_calendar_tab, null);
		} else {
			view = LayoutInflater.from(this).inflate(R.layout.custom_tab_en, null);
		}
	    TextView textView = view.findViewById(R.id.tabItem);
	    textView.setText(tabTitles[position]);
	    return view;
    }
    
    /**
     * Replaces the view of each tab from index 0 up to tabTitles.length - 1 with a
     * language-specific custom view.
     */
    public void initTab() {
	    int size = tabTitles.length;
        for(int i = 0 ; i < size; i++) {
        	TabLayout.Tab tab = tabLayout.getTabAt(i); 
        	tab.setCustomView(getTabView(i));
        }
    }
    
    /**
     * When the tab has no custom view, for instance after the TabLayout rebuilt its tabs for a new
     * adapter, all custom views are recreated before the colour is set.
     */
    public void selectedTabColor(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        // inflate view
        if(view == null) {
        	initTab();
    		view = tab.getCustomView();
        }
        TextView textView = view.findViewById(R.id.tabItem);
        textView.setTextColor(getContextCompactColor(R.color.viewpagertabselected));
    }
	
    /**
     * Linear search; if no option equals the year, the spinner keeps its current selection.
     */
    private void SelectYear(List<String> options, String year){
    	int listSize = options.size();	
    	for(int i=0;i<listSize;i++){
			if(year.equals(options.get(i))) {
				yearSpinner.setSelection(i);
				break;
			}
		}		
    }      
    
    /**
     * A new adapter is built each time; because getItemPosition returns POSITION_NONE,
     * notifyDataSetChanged makes the pager recreate every page instead of reusing pages for the
     * previous year.
     */
    private void setCurrentYearAdapter(ViewPager viewPager){
    	// Only the current-year adapter is kept in a field; the other-year adapter lives in a
    	// local variable.
    	pagerAdapter = new CurrentYearPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
    }
    
    private void setOtherYearAdapter(ViewPager viewPager){
    	OtherYearPagerAdapter otherYearAdapter = new OtherYearPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(otherYearAdapter);
        otherYearAdapter.notifyDataSetChanged();
    }
     
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Apply font scale before content view
		new com.dranevia.utils.FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
		// Check for English View Preference
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The same flag also selects the tab layout in getTabView.
        englishView = preferences.getBoolean("ENGLISH_VIEW", false);
        //check if subscribed
        SharedPreferences subscriptions = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        subscribed = subscriptions.getBoolean("YEARLY_SUBSCRIPTION", false);
        if(!subscribed) {
            subscribed = subscriptions.getBoolean("IS_DONATED", false);
        }
        //Based on Language Selection, pull the required layout
        if (!englishView) {
        	setContentView(R.layout.eventcalendar);
        	tabTitles = getResources().getStringArray(R.array.tab_titles);
        } else {
        	setContentView(R.layout.eventcalendar_en);
        	tabTitles = getResources().getStringArray(R.array.tab_titles_en);
        }
        //Technical Event Tracking
        new AnalyticsTracker(this).logUnused("IMP_FASTINGS_DAYS");
        //if not subscribed, add ads
        View adLayout = findViewById(R.id.adContainer);
        // The adContainer view must exist in both layouts; subscribers get it hidden.
        if (!subscribed) {
            adsDisplay = new AdsDisplay(this);
            adsDisplay.showBannerAd(adLayout);
        } else {
            adLayout.setVisibility(View.GONE);
        }

		yearSpinner = findViewById(R.id.yearSpinner);			
		Calendar calendar = Calendar.getInstance();
		currentMonth = calendar.get(Calendar.MONTH);
		currentYear = calendar.get(Calendar.YEAR);
		// Only 2025 and 2026 are accepted, and otherYear becomes the other member of the pair,
		// e.g. 2025 gives 2026.
		if (currentYear == 2025 || currentYear == 2026) {
			if (currentYear == 2025)
				otherYear = 2026;
			if (currentYear == 2026)
				otherYear = 2025;
			setupLayout();
		} else {
            // setupLayout is never reached on this path, so the pager, tabs and spinner contents
            // stay unset.
            finish();
            Intent intentMain = new Intent(this, ForceUpdateActivity.class);
            startActivityForResult(intentMain, 1);
        }
	}

    /**
     * Twelve pages, one per month; each page position is passed as the month index together with
     * currentYear.
     */
    class CurrentYearPagerAdapter extends FragmentStatePagerAdapter{
    	public CurrentYearPagerAdapter(FragmentManager fm) {
    		super(fm); 
    	}    	
    	@Override
        public Fragment getItem(int position) {
    		// For example position 4 with currentYear 2025 builds the page for month index 4 of
    		// 2025; the field is read when the page is built, not when the adapter is created.
    		return CalendarMonthFragment.newInstance(position, currentYear);
           }
         
        @Override
        public CharSequence getPageTitle(int position) {
           return tabTitles[position];
        }    
        
        @Override
    	public int getCount() { //get item count - equal to number of months
        	return 12;
        }
        
        @Override
        public int getItemPosition(Object object) {
           // Marks every existing page as stale so notifyDataSetChanged rebuilds them all.
           return POSITION_NONE;
        }
    }

    /**
     * Matches CurrentYearPagerAdapter except that each page is built with otherYear.
     */
    class OtherYearPagerAdapter extends FragmentStatePagerAdapter{
    	public OtherYearPagerAdapter(FragmentManager fm) {
    		super(fm); 
    	}    	
    	@Override
        public Fragment getItem(int position) {
    		return CalendarMonthFragment.newInstance(position, otherYear);
           }
         
        @Override
        public CharSequence getPageTitle(int position) {
           return tabTitles[position];
        }    
        
        @Override
    	public int getCount() { //get item count - equal to number of months
        	return 12;
        }
        
        @Override
        public int getItemPosition(Object object) {
           return POSITION_NONE;
        }
    }
    
	/**
	 * Does not call super; after the optional ad steps it finishes the activity directly.
	 */
	@Override
	public void onBackPressed() {
		if(!subscribed) {
            adsDisplay.hideBannerAd();
            new BaseActivity() {}.LoadModuleInterstitialAd();
        }     
		this.finish();
	}
    
}
