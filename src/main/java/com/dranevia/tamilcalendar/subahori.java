/*
 * Hosts an auspicious-time menu in Tamil or English that opens the Gowri, Subahorai and Tharapalan
 * screens and logs an analytics event for each. For users without YEARLY_SUBSCRIPTION or
 * IS_DONATED, setupAds shows the shared banner and adds a medium-rectangle AdView to
 * subahori_layout, while subscribers get the ad area hidden. setupAds runs in onCreate and again
 * whenever a launched screen returns. loadBannerAd adds its AdView only while the adView field is
 * null, and onDestroy detaches and destroys that AdView.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.tharapalan.TharapalanActivity;
import com.dranevia.utils.FontScaleHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class subahori extends BaseActivity {

    AdView adView;
    AdsDisplay adsDisplay;
    boolean englishView,subscribed;
    private SharedPreferences preferences;
    AnalyticsTracker analytics;

    /**
     * Returns early once an AdView exists, so repeated setupAds calls do not add a second one.
     */
    private void loadBannerAd() {
        if (adView != null) {
            return;
        }
        View adLayout = findViewById(R.id.subahori_layout);
        try {
            adView = new AdView(this);
            adView.setAdUnitId("YOUR_AD_UNIT_ID");
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            if (adLayout instanceof ViewGroup) {
                ((ViewGroup) adLayout).addView(adView);
            }
            final AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setHeaderText() {
        TextView headerText = findViewById(R.id.header);
        if(englishView) {
            headerText.setText(R.string.auspicious_time_english);
        }
        else {
            headerText.setText(R.string.auspicious_time);
        }
    }


    public void GoToGowriPanchangam(View v) {
        analytics.logCustomEvent("AUSPICIOUS","aus_action", "GOWRI",0);
        // All three launches use request code 0. onActivityResult does not check it and only
        // re-runs setupAds.
        startActivityForResult(new Intent(this, GowriActivity.class), 0);
    }

    public void GoToSubahorai(View v) {
        analytics.logCustomEvent("AUSPICIOUS","aus_action", "SUBAHORI",0);
        startActivityForResult(new Intent(this, SubahoraiActivity.class), 0);
    }

    public void GoToTharapalan(View v){
        analytics.logCustomEvent("AUSPICIOUS","aus_action", "THARAPALAN",0);
        startActivityForResult(new Intent(this, TharapalanActivity.class), 0);
    }

    public void setupAds() {
        View adLayout = findViewById(R.id.adLayout);
        // Each call creates a new AdsDisplay and shows its banner again, while loadBannerAd may
        // skip adding its own AdView.
        if (!subscribed) {
            adsDisplay = new AdsDisplay(this);
            adsDisplay.showBannerAd(adLayout);
            loadBannerAd();
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    public void finishSection(View v) {
        // adsDisplay is set only when not subscribed, which matches this guard.
        if(!subscribed) {
            adsDisplay.hideBannerAd();
            LoadModuleInterstitialAd();
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Runs after any launched screen returns, refreshing the banner.
        setupAds();
    }

    @Override
    public void onBackPressed() {
        if(!subscribed) {
            adsDisplay.hideBannerAd();
            LoadModuleInterstitialAd();
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontScaleHelper fontScaleHelper=new FontScaleHelper(this);
        fontScaleHelper.applyFontScale(getResources().getConfiguration());
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        englishView = preferences.getBoolean("ENGLISH_VIEW", false);
        SharedPreferences appPreferences = this.getSharedPreferences("com.dranevia.tamilcalendar.prefs",
                Context.MODE_PRIVATE);
        subscribed = appPreferences.getBoolean("YEARLY_SUBSCRIPTION", false);
        if(!subscribed) {
            subscribed = appPreferences.getBoolean("IS_DONATED", false);
        }
        // The layout must be set before setHeaderText and setupAds, since both look up views in
        // it.
        if(!englishView) {
            setContentView(R.layout.activity_subahori);
        } else {
            setContentView(R.layout.activity_subahori_english);
        }
        setHeaderText();
        analytics =new AnalyticsTracker(this);
        analytics.logUnused("SUBAHORI");
        setupAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (this.adView != null) {
                ViewParent parent = this.adView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(this.adView);
                }
                this.adView.destroy();
                this.adView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
