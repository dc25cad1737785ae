/*
 * Keeps one process-wide object that owns the shared banner AdView and starts interstitial loads,
 * and drives the Mobile Ads consent and initialization chain. The first getInstance call from the
 * TamilDailyCalendar activity gathers consent. When ads may be requested, MobileAds.initialize
 * runs, and its callback marks CalendarApp's init flag "Y", which loadInterstitialAd requires
 * before any request. Interstitial state lives in CalendarApp as a cached ad plus a "Y"/"N"
 * status, so BaseActivity reads and resets it without going through this object. The static host
 * activity is the context for loads and the activity interstitials are shown on.
 */
package com.dranevia.tamilcalendar;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dranevia.utils.GoogleMobileAdsConsentManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.ump.FormError;

public class AdsManager {
    /**
     * Static so getInstance can swap in a new host without rebuilding the singleton.
     */
    private static Activity activity;
    private static GoogleMobileAdsConsentManager consentManager;
    private static AdsManager instance;
    private AnalyticsTracker analyticsApp = null;
    private AdView bannerAdView;

    private AdsManager(Activity activity) {
        this.activity = activity;
        bannerAdView = createBannerAdView();
        // Runs before initAnalyticsApp, so a load started here logs no "requested" event; the load
        // callbacks run later and see the tracker once it is set.
        interstitialAd = loadInterstitialAd();
        analyticsApp = initAnalyticsApp();
    }

    public synchronized static AdsManager getInstance(Activity activity) {
        // Only the TamilDailyCalendar activity can create the instance or become the new host.
        // From any other activity this returns null until that has happened, which is why callers
        // null-check the result.
        if (instance == null) {
            if (activity.getClass().getSimpleName().equalsIgnoreCase("TamilDailyCalendar")) {
                consentManager = GoogleMobileAdsConsentManager.Companion.getInstance(activity);
                consentManager.gatherConsent(activity, consentError -> onConsentChecked(activity, consentError));
                instance = new AdsManager(activity);
            }
        } else if (activity.getClass().getSimpleName().equalsIgnoreCase("TamilDailyCalendar")) {
            AdsManager.activity = activity;
        }
        return instance;
    }

    private static void onConsentChecked(Activity activity, FormError formError) {
        // The decision rests only on canRequestAds; the form error passed in is not inspected.
        if (consentManager.canRequestAds()) {
            MobileAds.initialize(activity, initializationStatus -> onMobileAdsInitialized(initializationStatus));
        }
    }

    private static void onMobileAdsInitialized(InitializationStatus initializationStatus) {
        CalendarApp.SetIsMopubInitSucessfullInited("Y");
    }

    /**
     * Releases the banner and drops this object's interstitial reference; the ad cached in
     * CalendarApp is left as it is.
     */
    public void destroyBannerAd() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        if (interstitialAd != null) {
            interstitialAd = null;
        }
    }

    private InterstitialAd interstitialAd;

    public InterstitialAd loadInterstitialAd() {
        // A request starts only when Mobile Ads is initialized, no ad is cached in CalendarApp and
        // the status is "N".
        if (CalendarApp.IsMopubInitSucessfullyInited().equals("Y")) {
            if (CalendarApp.getAdmobModuleInterstialAdView() == null
                    && CalendarApp.getModuleInterstialLoadStatus().equals("N")) {
                AdRequest adRequest = new AdRequest.Builder().build();
                // Status goes to "Y" before the asynchronous load so repeat calls do not start a
                // second request; "Y" with no cached ad therefore means a request is in flight.
                CalendarApp.setModuleInterstialLoadStatus("Y");

                if (analyticsApp != null) {
                    analyticsApp.logCustomEvent("ads", "new_type_fs_online", "requested", 0);
                }

                InterstitialAd.load(activity, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        CalendarApp.setadMobModuleInterstialAdView(interstitialAd);
                        CalendarApp.setModuleInterstialLoadStatus("Y");

                        if (analyticsApp != null) {
                            analyticsApp.logCustomEvent("ads", "new_type_fs_online", "loaded", 0);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Failure reopens the "N" state for a retry and stamps
                        // REQUESTED_OFS_ADS_TS, the same key the interstitial dismissal callback
                        // in BaseActivity writes.
                        CalendarApp.setadMobModuleInterstialAdView(null);
                        CalendarApp.setModuleInterstialLoadStatus("N");
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                        preferences.edit().putLong("REQUESTED_OFS_ADS_TS", System.currentTimeMillis()).apply();
                    }
                });
            }
        }

        // The load is asynchronous, so this returns whatever ad an earlier successful load stored,
        // which is null until a load has succeeded.
        return interstitialAd;
    }

    public AdView createBannerAdView() {
        // Created lazily once and reused for every screen, which is why AdsDisplay detaches it
        // from its old parent before adding it again.
        if (bannerAdView == null) {
            bannerAdView = new AdView(activity);
            String ADMOB_BANNER_ID = "YOUR_BANNER_AD_UNIT_ID";
            bannerAdView.setAdUnitId(ADMOB_BANNER_ID);
            bannerAdView.setAdSize(AdSize.BANNER);
        }
        return bannerAdView;
    }

    public AnalyticsTracker initAnalyticsApp() {
        if (analyticsApp == null) {
            analyticsApp = new AnalyticsTracker(activity);
        }
        return analyticsApp;
    }

    public Activity getHostActivity() {
        return activity;
    }
}
