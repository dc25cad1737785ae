/*
 * Activity that lists baby names for one letter index and gender by hosting
 * BabyNamesListingFragmentEnglish in names_container. onCreate reads the premium flags and
 * restores letterIndex and gender, either from saved state or from the launching intent's string
 * extras. It then sets up the banner and swaps in the fragment with those two values.
 * onSaveInstanceState writes both values back under the same keys, so a recreated activity takes
 * the saved-state path. setupBanner fills adHelper and bannerNames, which onBackPressed uses, so
 * it has to run before back navigation can happen.
 */
package com.dranevia.babynames;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.AdsDisplay;
import com.dranevia.tamilcalendar.babynames.R;

import java.util.ArrayList;
import java.util.HashMap;


public class BabyNamesListingEnglish extends AppCompatActivity {

    String[] bannerNames;
    LinearLayout namesContainer;
    View bannerHolder;
    int letterIndex;
    BabyNamesDatabase namesAdapter;
    boolean isEnglish;
    String gender;
    private AdsDisplay adHelper;
    boolean isPremium;

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // letterIndex is stored as a string because onCreate reads it back with getString and
        // Integer.parseInt; an int stored under this key would come back from getString as null
        // and make parseInt throw.
        outState.putString("letterIndex", String.valueOf(letterIndex));
        outState.putString("gender", gender);

    }

    /**
     * The fragment receives letterIndex under the key letterIndexPos. replace swaps out any
     * fragment already in names_container, so a recreated activity does not stack a second list.
     */
    private void loadNamesFragment() {
        Bundle bundle = new Bundle();
        bundle.putInt("letterIndexPos", letterIndex);
        bundle.putString("gender", gender);
        getSupportFragmentManager().beginTransaction().replace(R.id.names_container,
                BabyNamesListingFragmentEnglish.newInstance(bundle)).commit();
    }

    public void setupBanner() {
        // Only the first map of the returned list is read. Its BNAMES value is split on dashes
        // into bannerNames, which the ad calls here and in onBackPressed receive.
        ArrayList<HashMap<String, String>> infoArray = CalendarApp.getExplicitFSAdsPages();
        this.bannerHolder = findViewById(R.id.bannerholder);
        this.adHelper = new AdsDisplay(this);

        // Premium users, or a null page list, get the banner view hidden. bannerNames then stays
        // unset.
        if (!isPremium && infoArray != null) {
            this.bannerNames = infoArray.get(0).get("BNAMES").split("-");
            this.adHelper.showBannerIfEnabled(bannerHolder, bannerNames);
            this.adHelper.loadInterstitialIfEnabled(bannerNames);
        } else {
            this.bannerHolder.setVisibility(View.GONE);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // SplitCompat.install makes the code and resources of dynamically delivered feature
        // modules reachable from this activity. It needs the base context attached, so it runs
        // after super.
        com.google.android.play.core.splitcompat.SplitCompat.install(this);
    }

    public void finishActivity(View v) {
        // Layout click handler that goes through onBackPressed, so the same ad steps run as for
        // the system back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (!isPremium) {
            adHelper.loadInterstitialAltIfEnabled(bannerNames);
            this.adHelper.hideBannerIfFlagged(bannerNames);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isEnglish is true only when the stored NAMES_LANG equals en, ignoring case. A missing
        // value yields null and so false.
        isEnglish = "en".equalsIgnoreCase(PreferenceManager.getDefaultSharedPreferences(this).getString("NAMES_LANG", null));

        SharedPreferences settings = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        // Either a yearly subscription or a donation marks the user premium. The donation flag is
        // read only when the subscription flag is false.
        isPremium = settings.getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!isPremium)
            isPremium = settings.getBoolean("IS_DONATED", false);
        setContentView(R.layout.baby_names_listing_en);
        // Saved state takes priority over the intent. Both paths expect letterIndex as a numeric
        // string, and a missing or non-numeric value makes parseInt throw.
        if (savedInstanceState != null) {
            letterIndex = Integer.parseInt(savedInstanceState.getString("letterIndex"));
            gender = savedInstanceState.getString("gender");

        } else {
            Intent intent = getIntent();
            letterIndex = Integer.parseInt(intent.getStringExtra("letterIndex"));
            gender = intent.getStringExtra("gender");
        }
        // Runs after setContentView because it looks up bannerholder in the inflated layout.
        setupBanner();
        namesAdapter = new BabyNamesDatabase(this, this);
        namesContainer = findViewById(R.id.names_container);
        namesContainer.setVisibility(View.VISIBLE);
        loadNamesFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
