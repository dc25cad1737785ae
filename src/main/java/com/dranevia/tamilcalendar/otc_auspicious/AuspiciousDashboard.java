/*
 * Shows the entry screen for the inauspicious-day sections, where three cards open the Ashtami
 * tab, the Navami tab or the Karinal screen, each receiving the current year. Non-subscribers see
 * a banner from AdsDisplay plus a medium-rectangle AdView. The banner is hidden before a section
 * opens and shown again in onActivityResult when that section returns. currentYear comes from the
 * saved state or the launching intent and is saved again for recreation.
 */
package com.dranevia.tamilcalendar.otc_auspicious;

import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.AdsDisplay;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.Karinal;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.FontScaleHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AuspiciousDashboard extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the default preferences. onCreate reads the subscription flags from a separate private
     * file through a local variable of the same name.
     */
    private SharedPreferences prefs;
    boolean isSubscribed, isEnglish;
    AdsDisplay ads;
    View adContainer;
    AnalyticsTracker tracker;

    String currentYear;
    private AdView adView;



    /**
     * Adds a medium-rectangle AdView to the banner container only if that view is a ViewGroup,
     * then loads it. Any exception is printed and the screen carries on without the ad.
     */
    private void loadBannerAd() {
        View adContainer = findViewById(R.id.banner_container);
        try {
            adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            if (adContainer instanceof ViewGroup) {
                ((ViewGroup)adContainer).addView(adView);
            }
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Detaches the ad view from its parent before destroying it, and clears the field so a
            // repeat call does nothing.
            if (adView != null) {
                ViewParent vp = adView.getParent();
                if (vp instanceof ViewGroup) {
                    ((ViewGroup) vp).removeView(adView);
                }
                adView.destroy();
                adView = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Guarded because ads is only created for non-subscribers.
     */
    public void hideAds(){
        if (!isSubscribed)
            ads.hideBannerAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontScaleHelper helper = new FontScaleHelper(this);
        helper.applyFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_otcauspiciousdashboard);

        tracker = new AnalyticsTracker(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        isEnglish = prefs.getBoolean( "ENGLISH_VIEW", false);

        SharedPreferences prefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        // Either the yearly subscription flag or the donation flag marks the user as subscribed.
        isSubscribed = prefs.getBoolean("YEARLY_SUBSCRIPTION", false);

        if (!isSubscribed)
            isSubscribed = prefs.getBoolean("IS_DONATED", false);

        // A restored state wins over the intent.
        if (savedInstanceState!=null){
            currentYear = savedInstanceState.getString("CurrentYear");
        }else{
            currentYear = getIntent().getStringExtra("CurrentYear");
        }

        adContainer = findViewById(R.id.adView2);
        if (!isSubscribed) {
            ads = new AdsDisplay(this);
            ads.showBannerAd(adContainer);
        }else{
            adContainer.setVisibility(View.GONE);
        }

        TextView horaTxt = findViewById(R.id.title);
        horaTxt.setText(getResources().getString(isEnglish?R.string.otc_auspicious:R.string.otc_auspicious2));

        // Tiles and cards pair up as follows: card1 with tile1 (Ashtami), card3 with tile3
        // (Navami), and card2 with tile6 (Karinal). onClick dispatches on the card ids.
        TextView tileItem1 = findViewById(R.id.tile1);
        TextView tileItem2 = findViewById(R.id.tile3);
        TextView tileItem3 = findViewById(R.id.tile6);

        CardView cardItem1 = findViewById(R.id.card1);
        CardView cardItem2 = findViewById(R.id.card3);
        CardView cardItem3 = findViewById(R.id.card2);

        cardItem1.setOnClickListener(this);
        cardItem2.setOnClickListener(this);
        cardItem3.setOnClickListener(this);

        tileItem1.setText(getResources().getString(isEnglish?R.string.Ashtami:R.string.Ashtami2));
        tileItem2.setText(getResources().getString(isEnglish?R.string.Navami:R.string.Navami2));
        tileItem3.setText(getResources().getString(isEnglish?R.string.Karinal:R.string.Karinal2));

        // The medium-rectangle ad is requested only for non-subscribers, after the banner.
        if (!isSubscribed)
            loadBannerAd();
    }

    @Override
    public void onClick(View v) {

        // Each branch hides the banner, starts its section with request code 0 so onActivityResult
        // can restore the banner, and logs an analytics event naming the section. Ashtami and
        // Navami both open AshtamiNavami and differ only in the type extra, which picks the
        // starting tab.
        switch (v.getId()){
            case R.id.card1:
                hideAds();
                Intent asht = new Intent(AuspiciousDashboard.this, AshtamiNavami.class);
                asht.putExtra("type", "ASH");

                asht.putExtra("CurrentYear", currentYear);
                startActivityForResult(asht,0);
                tracker.logCustomEvent("INAUSPICIOUS", "action_inauspicious", "ASHTAMI", 0L);
                break;
            case R.id.card2:
                hideAds();
                Intent intent = new Intent(AuspiciousDashboard.this, Karinal.class);
                intent.putExtra("CurrentYear", currentYear);
                startActivityForResult(intent,0);
                tracker.logCustomEvent("INAUSPICIOUS", "action_inauspicious", "KARINAL", 0L);
                break;

            case R.id.card3:
                hideAds();
                Intent nav = new Intent(AuspiciousDashboard.this, AshtamiNavami.class);
                nav.putExtra("type", "NAV");
                nav.putExtra("CurrentYear", currentYear);
                startActivityForResult(nav,0);
                tracker.logCustomEvent("INAUSPICIOUS", "action_inauspicious", "NAVAMI", 0L);
                break;

        }
    }

    /**
     * Has a click-handler signature and runs the same path as the back button.
     */
    public void finishSection(View view){
        onBackPressed();
    }

    /**
     * When any section returns, non-subscribers get the banner back through a fresh AdsDisplay,
     * since it was hidden before the launch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!isSubscribed){
            ads = new AdsDisplay(this);
            ads.showBannerAd(adContainer);
        }
    }

    @Override
    public void onBackPressed() {
        // For non-subscribers, hides the banner and requests a module interstitial before closing.
        // Failures of that request are printed, and finish still runs.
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


    /**
     * Only the year is saved, and onCreate reads it back.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("CurrentYear", currentYear);
        super.onSaveInstanceState(outState);
    }
}
