/*
 * Lists the stars that match a given star for a given gender. It reads the star name, position and
 * gender from the launching Intent and writes a Tamil or English title. It then binds the rows
 * returned by AppDataStore.getMatchingStars to the StarsList ListView through MatchingListAdapter.
 * Banner and premium handling follow the same rules as the results screen, and both exit paths
 * hide the banner before finishing.
 */
package com.dranevia.tamilcalendar.marriagematching;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.AdsDisplay;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.FontScaleHelper;

import java.util.ArrayList;
import java.util.HashMap;

import app.matching.MatchingListAdapter;

public class MatchingListResults extends com.dranevia.tamilcalendar.BaseActivity {

    boolean isPremium;
    AdsDisplay adsDisplay;
    View adContainer;
    String[] adSlots = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        new com.dranevia.utils.FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Kept local because only onCreate reads it.
        boolean isEnglish = preferences.getBoolean("ENGLISH_VIEW", false);

        if (!isEnglish)
            setContentView(R.layout.matching_listview);
        else
            setContentView(R.layout.matching_listviewen);

        SharedPreferences subPrefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", 0);
        isPremium = subPrefs.getBoolean("YEARLY_SUBSCRIPTION", false);
        // Either stored flag makes the user premium. Premium status and a missing ads list both
        // hide the ad container.
        if (!isPremium) isPremium = subPrefs.getBoolean("IS_DONATED", false);

        @SuppressWarnings("unchecked")
        ArrayList<HashMap<String,String>> list=(ArrayList<HashMap<String, String>>) CalendarApp.getExplicitFSAdsPages();
        adContainer = findViewById(R.id.adsControl);
        adsDisplay = new AdsDisplay(this);

        if(!isPremium) {
            if (list != null) {
                HashMap<String, String> adsVal = list.get(0);
                String key = "MMA";
                String activities = adsVal.get(key);
                adSlots = activities.split("-");
                adsDisplay.showBannerIfEnabled(adContainer, adSlots);
            } else {
                adContainer.setVisibility(View.GONE);
            }
        }
        else {
            adContainer.setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        String starName = intent.getStringExtra("starName");
        String starNumber = intent.getStringExtra("starPosition");
        // A gender of M, ignoring case, selects the groom wording; any other value selects the
        // bride wording.
        String gender = intent.getStringExtra("gender");

        TextView title = findViewById(R.id.title);

        if(!isEnglish) {
            if (gender.equalsIgnoreCase("M")) {
                title.setText("(" + starName + ") ஆண் நட்சத்திரத்திற்கு பொருந்தும் பெண் நட்சத்திரங்கள்");
            } else {
                title.setText("(" + starName + ") பெண் நட்சத்திரத்திற்கு பொருந்தும் ஆண் நட்சத்திரங்கள்");
            }
        } else {
            if (gender.equalsIgnoreCase("M")) {
                title.setText("For (" + starName + ") bride groom star, below are the list of bride stars getting matched.");
            }else {
                title.setText("For (" + starName + ") bride star, below are the list of bridegroom stars getting matched.");
            }
        }

        AppDataStore helper=new AppDataStore(this,this);
        helper.openDatabase();
        // starPosition is passed on as the raw string. The database is closed right after the
        // query, and the adapter keeps the returned list.
        ArrayList<HashMap<String,String>> results = helper.getMatchingStars(starNumber,gender);
        helper.closeDatabase();
        MatchingListAdapter arrayAdapter = new MatchingListAdapter ( this , results );
        ListView starsList = findViewById(R.id.StarsList) ;
        starsList.setAdapter(arrayAdapter);

    }
    /**
     * Hides the banner for non-premium users, then finishes without setting a result, unlike the
     * results screen.
     */
    public void finishActivity(View view)
    {
        if(!isPremium) {
            adsDisplay.hideBannerIfFlagged(adSlots);
        }
        finish();
    }
    @Override
    public void onBackPressed()
    {
        if(!isPremium) {
            adsDisplay.hideBannerIfFlagged(adSlots);
        }
        finish();
    }
    @Override
    public void onResume()
    {
        super.onResume();
    }
    @Override
    public void onPause()
    {
        super.onPause();
    }
}
