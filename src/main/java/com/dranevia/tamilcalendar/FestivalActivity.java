/*
 * Shows the festival menu for a chosen year, with banner, interstitial and medium-rectangle ads
 * for non-subscribers. onCreate picks the language layout, reads the subscription flags and, when
 * explicit ad pages are configured, splits their "FES" entry into festivalPageIds, which is passed
 * with every AdsDisplay call in this class. The year spinner offers 2025 and 2026 and preselects
 * the current year; any other year finishes and opens ForceUpdateActivity. Tapping a menu item
 * opens the festival screen with the item's tag and the selected year, and returning from it
 * creates a new AdsDisplay and shows the banner again. onDestroy detaches and destroys the
 * medium-rectangle AdView.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class FestivalActivity extends AppCompatActivity {
	
	Spinner yearSpinner;	
	int currentYear = 0;
    boolean englishView = false, subscribed = false;
    private AdView adView;
    View adContainer;
    SharedPreferences preferences;
    AdsDisplay adsDisplay;
    /**
     * Stays null when the user is subscribed or no explicit ad pages are configured.
     */
    String[] festivalPageIds = null;

    private void populateYearSpinner() {
    	//Populate the spinner
		ArrayList<String> options = new ArrayList<>();
		// These must match the years accepted in onCreate so that the current year can be
		// preselected.
		options.add("2025");
		options.add("2026");

		//initiate our textarrayadapter
		TextArrayAdapter textArrayAdapter = new TextArrayAdapter(getApplicationContext(),options);		
		yearSpinner.setAdapter(textArrayAdapter);
		//select the selected option
		selectYearInSpinner(options, String.valueOf(currentYear));
    }

	/**
	 * Builds a medium-rectangle AdView and loads an ad into it; any exception is logged and leaves
	 * the screen without this ad.
	 */
	private void loadBannerAd() {
		// medium rectangle ad container
		View adContainer = findViewById(R.id.festival_ad_container);

		// Initialize the banner ad
		try {
            // The field keeps the AdView so onDestroy can detach and destroy it; it is added only
            // if the container is a ViewGroup.
            adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			adView.setAdSize(AdSize.MEDIUM_RECTANGLE);

			// Add the AdView to the container
			if (adContainer instanceof ViewGroup) {
				((ViewGroup) adContainer).addView(adView);
			}
			// Load the banner ad
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
        } catch (Exception e) {
		   e.printStackTrace();
        }
	}

    private void updateHeaderText() {
        TextView textView = findViewById(R.id.tv_day_text);
        if (!englishView) {
            textView.setText(getString(R.string.festival_list_text));
        } else {
            textView.setText(getString(R.string.festival_list_text_en));
        }

    }

	private void selectYearInSpinner(List<String> options, String year){
    	int listSize = options.size();	
    	for(int i=0;i<listSize;i++){
			if(year.equals(options.get(i))) {
				yearSpinner.setSelection(i);
				break;
			}
		}		
    }   

    /**
     * Click handler for the back icon; it takes the same path as the system back action.
     */
    public void FinishSection(View v){
    	onBackPressed();         
    }
    
    /**
     * The tapped view's tag carries the position string passed to the festival screen; the spinner
     * must already have a selection, which only happens when onCreate accepted the year.
     */
    public void GoToFestivalList(View v){
    	Intent intent = null;
    	String positionValue = v.getTag().toString();
    	if (!subscribed) {
            // adsDisplay is always created in onCreate, so it is non-null here.
            adsDisplay.hideBannerIfFlagged(festivalPageIds);
        }
		intent = new Intent(FestivalActivity.this,festival.class);
		intent.putExtra("position", positionValue);
		intent.putExtra("year", yearSpinner.getSelectedItem().toString());
		// Request code 0; onActivityResult reacts to every returning result regardless of request
		// or result code.
		startActivityForResult(intent, 0);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (!subscribed) {
            // A new AdsDisplay replaces the one from onCreate each time a started screen returns.
            adsDisplay = new AdsDisplay(this);
            adsDisplay.showBannerIfEnabled(adContainer, festivalPageIds);
        }
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Apply font scale before content view
        new com.dranevia.utils.FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
        // Check for English View Preference
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        englishView = preferences.getBoolean("ENGLISH_VIEW", false);

		//Based on Language Selection, pull the required layout
        if (!englishView) {
        	setContentView(R.layout.festivallist);
        } else {
        	setContentView(R.layout.festivallist_en);
        }

        updateHeaderText();
        ImageView backButton = findViewById(R.id.iv_action_back);
		backButton.setOnClickListener(this::FinishSection);

        ActivityHelper.applyWindowInsets(this);
		//check if subscribed
		SharedPreferences subscriptions = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
		subscribed = subscriptions.getBoolean("YEARLY_SUBSCRIPTION", false);
		if(!subscribed) {
			subscribed = subscriptions.getBoolean("IS_DONATED", false);
		}
		// if not subscribed, add ads
		//explicit adpages controller
        ArrayList<HashMap<String, String>> explicitAds = CalendarApp.getExplicitFSAdsPages();
		adContainer = findViewById(R.id.adContainer);
		// Created even for subscribers; calls made on it elsewhere are guarded by subscribed.
		adsDisplay = new AdsDisplay(this);
		if(!subscribed && explicitAds != null) {
		    // The first map's "FES" value is split on "-", e.g. "1-3" becomes the two ids "1" and
		    // "3".
		    festivalPageIds = explicitAds.get(0).get("FES").split("-");
			adsDisplay.showBannerIfEnabled(adContainer, festivalPageIds);
			adsDisplay.loadInterstitialIfEnabled(festivalPageIds);
        } else {
        	adContainer.setVisibility(View.GONE);
        }
		new AnalyticsTracker(this).logUnused("FESTIVALS_DAYS");
        yearSpinner = findViewById(R.id.yearSpinner);

		Calendar calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		// On any other year the activity finishes, but the medium-rectangle ad below is still
		// requested.
		if (currentYear == 2025 || currentYear == 2026) {
			populateYearSpinner();
		} else {
            finish();
            Intent intentMain = new Intent(this, ForceUpdateActivity.class);
            startActivityForResult(intentMain, 1);
        }
		// load the medium rectangle ad
		if(!subscribed && explicitAds != null) {
			// Loaded only under the same condition that showed the banner.
			loadBannerAd();
		}
	}

    @Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * The AdView is removed from its parent before destroy, and the field is cleared so a second
	 * call does nothing.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (adView != null) {
				ViewParent parent = adView.getParent();
				if (parent instanceof ViewGroup) {
					((ViewGroup) parent).removeView(adView);
				}
				adView.destroy();
				adView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Does not call super; the ad steps run before finish for non-subscribers.
	 */
	@Override
	public void onBackPressed() {      
		if(!subscribed) {
            adsDisplay.loadInterstitialAltIfEnabled(festivalPageIds);
            adsDisplay.hideBannerIfFlagged(festivalPageIds);
        }
		finish();
	}

	/**
	 * On each focus gain the header takes the width left beside the spinner and back icon, e.g. a
	 * 1080-pixel window with a 300-pixel spinner and 100-pixel icon gives 1080 - 400 - 5 = 675 and
	 * a left padding of 200; the icon and spinner are then fixed at their measured widths.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus) {
			int windowWidth = getResources().getDisplayMetrics().widthPixels; 
			View icon = findViewById(R.id.iv_action_back);
			View spinner = findViewById(R.id.yearSpinner);
			TextView tvYear = findViewById(R.id.tv_day_text);

			int newTabWidth = windowWidth - (spinner.getWidth() + icon.getWidth()) - 5;
			tvYear.setWidth(newTabWidth);
			tvYear.setGravity(Gravity.CENTER);
			tvYear.setPadding(spinner.getWidth() - icon.getWidth(), 0, 0, 0);
			tvYear.requestLayout();
			icon.getLayoutParams().width = icon.getWidth();
			icon.requestLayout(); 
			spinner.getLayoutParams().width = spinner.getWidth();
			spinner.requestLayout();
		}
	}
}
