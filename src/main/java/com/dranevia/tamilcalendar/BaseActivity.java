/*
 * Serves as the base for the app's activities: it reads premium state and server ad settings at
 * creation, then requests, loads and shows AdMob banner and interstitial ads through AdsManager
 * and flags kept in CalendarApp. onCreate stores the application context in the static mContext,
 * recomputes premium, picks the ad settings JSON and passes it to SetAppAdSettings. It then either
 * requests ads or lets AdsManager start consent. Interstitials cycle through CalendarApp's status:
 * InitiateModuleInterstitialAd asks AdsManager to load when the status is "N", and the two show
 * methods show the cached ad when it is "Y", attach admobInterstitialListener first and set the
 * status back to "N". Premium keys live in the named preferences file, while ad flags and
 * timestamps use the default shared preferences.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.dranevia.utils.AdTiming;
import com.dranevia.utils.NetworkUtils;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Application context shared by all instances and set in onCreate. Every ad method reads
     * preferences and system services through it, so some instance's onCreate must run before any
     * of them.
     */
    static Context mContext;
    AnalyticsTracker analyticsApp;

    /**
     * The named preferences file opened in onCreate. Inside FirstSessionInterstitialAd a local
     * variable of the same name hides it.
     */
    SharedPreferences preferences;
    public AdView admobBannerAdView = null;
    protected InterstitialAd admobInterstitialAd = null;
    /**
     * Yearly subscription or donation. loadPremiumSettings refreshes it, and methods that skip
     * that call use the last computed value, which is false on an instance where it never ran.
     */
    boolean isPremium ;

    public void FirstSessionInterstitialAd() {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            String enableInHouseAds = preferences.getString("ENABLE_IN_HOUSE_ADS", "N");
            // Any value other than "N" sends the request to loadInHouseFsAds instead of AdMob.
            if (enableInHouseAds.equalsIgnoreCase("N")) {

                // Needs a non-premium user, the NFS flag set to 1 by SetAppAdSettings and a
                // first-session ad that is due; if any of these fails, the interval-based
                // LoadModuleInterstitialAd is tried instead.
                if (!isPremium && CalendarApp.canShowNewFullScreenAds() == 1
                        && AdTiming.shouldShowFirstSessionAd(mContext, false)) {

                    if (AdTiming.shouldShowFirstSessionAd(mContext,false)) {

                        // Status "Y" can also mean a request is still in flight, so the cached ad
                        // is null-checked before it is shown.
                        if (CalendarApp.getModuleInterstialLoadStatus().equalsIgnoreCase("Y")) {

                            admobInterstitialAd = CalendarApp.getAdmobModuleInterstialAdView();
                            if (admobInterstitialAd != null) {
                                // Muted before showing and unmuted by the listener's dismissal or
                                // failure callback; the listener has to be attached before show
                                // for those callbacks to fire.
                                muteSound();
                                admobInterstitialListener();
                                // Shown on the activity AdsManager last recorded as host, which
                                // need not be this one.
                                admobInterstitialAd.show(AdsManager.getInstance(this).getHostActivity());
                               // This writes to the local default preferences, not to the named
                               // file held in the field.
                               preferences.edit().putBoolean("IS_FIRST_SESSION_ADS_SHOWN", true).apply();
                                // Reset at once so a new load may be requested. The shown ad stays
                                // cached in CalendarApp until the dismissal callback clears it,
                                // and while it is cached InitiateModuleInterstitialAd starts no
                                // request.
                                CalendarApp.setModuleInterstialLoadStatus("N");
                            }
                        } else {
                            // No ad is ready, so a load is requested if AdTiming allows one now;
                            // the ad is then shown on a later call.
                            if (AdTiming.canRequestOfsAds(mContext)) {
                                InitiateModuleInterstitialAd();
                            }
                        }
                    }
                } else {
                    LoadModuleInterstitialAd();
                }
            } else {
                loadInHouseFsAds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void InitiateAdsBanner() {
        try {
            // Refreshes premium state, which may have changed since onCreate.
            loadPremiumSettings();
            if (!isPremium) {
                // A banner is requested only when AdsManager exists, the banner status is "N" and
                // the device is online.
                if ((AdsManager.getInstance(this) != null)
                        && CalendarApp.getBannerLoadStatus().equalsIgnoreCase("N")) {

                    if (NetworkUtils.getNetworkStatus(mContext)
                            .equalsIgnoreCase("ONLINE")) {
                        // The same AdView comes back for every screen, and setting a listener on
                        // it replaces the one set by an earlier call.
                        admobBannerAdView = AdsManager.getInstance(this).createBannerAdView();
                        if (admobBannerAdView != null) {
                            if (CalendarApp.getBannerLoadStatus().equals("N")) {
                                if (analyticsApp != null) {
                                    analyticsApp.logCustomEvent("ads", "type_inner_banner", "requested", 0);
                                }
                                AdRequest adRequest = new AdRequest.Builder().build();
                                admobBannerAdView.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdClicked() {

                                        if (analyticsApp != null) {
                                            analyticsApp.logCustomEvent("ads", "type_inner_banner", "clicked", 0);
                                        }
                                    }

                                    @Override
                                    public void onAdClosed() {
                                        // Code to be executed when the user is about to return
                                        // to the app after tapping on an ad.
                                    }

                                    // Returning to "N" lets the next InitiateAdsBanner call retry.
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError adError) {
                                        // Code to be executed when an ad request fails.
                                        CalendarApp.setBannerLoadStatus("N");
                                    }

                                    @Override
                                    public void onAdImpression() {
                                        super.onAdImpression();
                                    }

                                    // Status "Y" is what AdsDisplay.showBannerAd needs before it
                                    // adds the banner to a screen.
                                    @Override
                                    public void onAdLoaded() {
                                        CalendarApp.setBannerLoadStatus("Y");

                                        if (analyticsApp != null) {
                                            analyticsApp.logCustomEvent("ads", "type_inner_banner", "loaded", 0);
                                        }
                                    }

                                    @Override
                                    public void onAdOpened() {
                                        // Code to be executed when an ad opens an overlay that
                                        // covers the screen.
                                    }
                                });
                                admobBannerAdView.loadAd(adRequest);
                                // Stored right after loadAd so AdsDisplay can find the view; it is
                                // added to screens only after onAdLoaded sets "Y".
                                CalendarApp.setAdViewAdmob(admobBannerAdView);
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void InitiateModuleInterstitialAd() {
        try {
            loadPremiumSettings();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            String enableInHouseAds = preferences.getString("ENABLE_IN_HOUSE_ADS", "N");
            // Every condition must hold for a request. If any fails, including premium or in-house
            // ads being enabled, control goes to loadInHouseFsAds.
            if (CalendarApp.canShowNewFullScreenAds() == 1 && !isPremium
                    && CalendarApp.getModuleInterstialLoadStatus()
                    .equalsIgnoreCase("N") && AdsManager
                    .getInstance(this) != null && AdTiming
                    .canRequestOfsAds(mContext) && enableInHouseAds
                    .equalsIgnoreCase("N")) {
                if (NetworkUtils.getNetworkStatus(mContext).equalsIgnoreCase("ONLINE")) {
                    admobInterstitialAd = CalendarApp.getAdmobModuleInterstialAdView();
                    // Skips the request while an ad is cached or a request is in flight, so a
                    // second load is not started on top of the first.
                    if (admobInterstitialAd == null &&
                            CalendarApp.getModuleInterstialLoadStatus().equals("N")) {
                        admobInterstitialAd = AdsManager.getInstance(this).loadInterstitialAd();
                    }
                }
            } else {
                loadInHouseFsAds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like FirstSessionInterstitialAd but is gated by AdTiming.canShowAdByInterval: it shows
     * the cached ad when allowed, or requests one when nothing is ready. It does not refresh
     * isPremium, so it relies on the value held by the instance it runs on.
     */
    public void LoadModuleInterstitialAd() {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            String enableInHouseAds = preferences.getString("ENABLE_IN_HOUSE_ADS", "N");
            if (enableInHouseAds.equalsIgnoreCase("N")) {
                if (!isPremium) {
                    if (CalendarApp.canShowNewFullScreenAds() == 1) {
                        if (AdTiming.canShowAdByInterval(mContext,false)) {
                            if (CalendarApp.getModuleInterstialLoadStatus().equalsIgnoreCase("Y")) {
                                admobInterstitialAd = CalendarApp.getAdmobModuleInterstialAdView();
                                if (admobInterstitialAd != null
                                        && CalendarApp.getModuleInterstialLoadStatus()
                                        .equalsIgnoreCase("Y")) {
                                    muteSound();
                                    if (admobInterstitialAd != null) {
                                        admobInterstitialListener();
                                        admobInterstitialAd.show(AdsManager.getInstance(this).getHostActivity());
                                    }
                                    CalendarApp.setModuleInterstialLoadStatus("N");
                                }
                            } else {
                                if (AdTiming.canRequestOfsAds(mContext)) {
                                    InitiateModuleInterstitialAd();
                                }
                            }
                        }
                    }
                }
            } else {
                loadInHouseFsAds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the ad settings JSON and pushes each value into CalendarApp. A key read with
     * getString must be present, or a JSONException stops parsing and leaves the values already
     * applied in place. A non-numeric number throws NumberFormatException, which this catch does
     * not handle, so it reaches the caller.
     */
    public void SetAppAdSettings(String ADResult) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            JSONObject json = new JSONObject(ADResult);
            CalendarApp.setBannerAdsSettingsStatus(json.getString("B"));
            CalendarApp.setExitAdsSettingsStatus(json.getString("APPEXIT"));

            // NFS has the form "flag-seconds": "1-30" gives setShowNewFSAds(1) and a
            // SERVER_ADS_DISPLAY_DURATION of 1000 * 30 = 30000 ms. Without a dash, index 1 is out
            // of bounds and throws.
            String[] nfsvalues = json.getString("NFS").split("-");
            CalendarApp.setShowNewFSAds(Integer.parseInt(nfsvalues[0]));
            CalendarApp.setContentFSAds(Integer.parseInt(json.getString("CFS")));
            long adsshowdelay = 1000L * (Integer.parseInt(nfsvalues[1]));
            pref.edit().putLong("SERVER_ADS_DISPLAY_DURATION", adsshowdelay).apply();

            // A list holding a single map of per-page settings keyed by their JSON names, stored
            // whole in CalendarApp.
            ArrayList<HashMap<String, String>> explicitPagesFSAd = new ArrayList<HashMap<String, String>>();
            HashMap<String, String> map = new HashMap<String, String>();

            map.put("MRP", json.getString("MRP"));
            map.put("OMC", json.getString("OMC"));
            map.put("IOT", json.getString("IOT"));
            map.put("MMA", json.getString("MMA"));
            map.put("FES", json.getString("FES"));
            map.put("SUM", json.getString("SUM"));
            map.put("MSG", json.getString("MSG"));
            map.put("NEWS", json.getString("NEWS"));
            map.put("DV", json.getString("DV"));
            map.put("MV", json.getString("MV"));
            // optString returns an empty string for an absent key, so TOOLS and BNAMES are
            // optional while every key above is required.
            map.put("TOOLS", json.optString("TOOLS"));
            map.put("BNAMES", json.optString("BNAMES"));
            explicitPagesFSAd.add(map);
            CalendarApp.setExplicitFSAdsPages(explicitPagesFSAd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true when the string holds at least one digit: "ab3" gives true, while null, empty
     * and the "xyz" default used by loadPremiumSettings give false.
     */
    public final boolean VerifyCode(String targetString) {
        boolean hasDigit = false;
        if (targetString != null && !targetString.isEmpty()) {
            for (char c : targetString.toCharArray()) {
                if (Character.isDigit(c)) {
                    hasDigit = true;
                    break;
                }
            }
        }
        return hasDigit;
    }

    /**
     * Must be attached before show. It clears CalendarApp's cached ad on dismissal or on a failed
     * show so the same ad is never shown twice, and both paths unmute the sound muted before
     * showing.
     */
    public void admobInterstitialListener() {
        if (admobInterstitialAd != null) {
            admobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    super.onAdClicked();
                    if (analyticsApp != null) {
                        analyticsApp.logCustomEvent("ads", "new_type_fs_online", "clicked", 0);
                    }
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                    // Counts ad clicks across sessions in the default preferences.
                    preferences.edit().putInt("USER_CLICK_CNT", preferences.getInt("USER_CLICK_CNT", 0) + 1).apply();
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    // Don't forget to set the ad reference to null so you
                    // don't show the ad a second time.

                    CalendarApp.setadMobModuleInterstialAdView(null);
                    CalendarApp.setModuleInterstialLoadStatus("N");

                    // Dismissal stores the current time in milliseconds under both
                    // ADS_DISPLAY_DURATION and REQUESTED_OFS_ADS_TS; a failed show writes neither.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                    preferences.edit().putLong("ADS_DISPLAY_DURATION"
                                    , System.currentTimeMillis())
                            .apply();

                    preferences.edit().putLong("REQUESTED_OFS_ADS_TS", System.currentTimeMillis()).apply();
                    unmuteSound();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    // Don't forget to set the ad reference to null so you
                    // don't show the ad a second time.

                    CalendarApp.setadMobModuleInterstialAdView(null);
                    CalendarApp.setModuleInterstialLoadStatus("N");
                    unmuteSound();
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    super.onAdImpression();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    if (analyticsApp != null) {
                        analyticsApp.logCustomEvent("ads", "new_type_fs_online", "shown", 0);
                    }
                }
            });
        }

    }

    /**
     * Guarded by CalendarApp's request init status. The flag becomes "Y" only when the device is
     * online, the user is not premium and AdsManager exists, whether or not a load was actually
     * started. With in-house ads off, an AdMob interstitial is requested only when NFS is 1 and
     * the status is "N".
     */
    public void initAds() {
        try {

            String netStatus = NetworkUtils.getNetworkStatus(mContext);
            String mopubinit = CalendarApp.getAdRequestInitStatus();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            String enableInHouseAds = preferences.getString("ENABLE_IN_HOUSE_ADS", "N");
            if (netStatus.equals("ONLINE") && (mopubinit
                    .equalsIgnoreCase("N")) && !isPremium) {
                if (AdsManager.getInstance(this) != null) {
                    if (enableInHouseAds.equalsIgnoreCase("N")) {
                        if ((CalendarApp.canShowNewFullScreenAds() == 1) &&
                                (CalendarApp.getModuleInterstialLoadStatus()
                                        .equalsIgnoreCase("N"))) {
                            InitiateModuleInterstitialAd();
                        }
                    } else {
                        if (CalendarApp.canShowNewFullScreenAds() == 1) {
                            loadInHouseFsAds();
                        }
                    }
                    CalendarApp.setAdRequestInitStatus("Y");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Follows the same guard pattern with the inner banner init status, which onCreate resets to
     * "N" when online and no banner view is stored. The banner is requested only when the "B"
     * setting is 1, and InitiateAdsBanner is posted to the UI thread because it creates and
     * configures a View.
     */
    public void initInnerBannerAds() {
        try {
            String netStatus = NetworkUtils.getNetworkStatus(mContext);
            String mopubinnerbannerinit = CalendarApp.getInnerBannerAdRequestInitStatus();
            if (netStatus.equals("ONLINE") && (mopubinnerbannerinit
                    .equalsIgnoreCase("N")) && !isPremium) {
                if (AdsManager.getInstance(this) != null) {
                    if (CalendarApp.getBannerAdsSettingsStatus() == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                InitiateAdsBanner();
                            }
                        });
                    }
                    CalendarApp.setInnerBannerAdRequestInitStatus("Y");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached whenever ENABLE_IN_HOUSE_ADS is not "N" and, from InitiateModuleInterstitialAd,
     * whenever any AdMob request condition fails. It refreshes premium state before its own
     * checks.
     */
    public void loadInHouseFsAds() {
        loadPremiumSettings();
        if (CalendarApp.canShowNewFullScreenAds() == 1 &&
                !isPremium && (AdsManager
                .getInstance(this) != null) && (AdTiming.canShowAdByInterval(mContext,true))) {
            NetworkUtils.getNetworkStatus(mContext).equalsIgnoreCase("ONLINE");
        }
    }

    /**
     * Recomputes YEARLY_SUBSCRIPTION on every call and overwrites the stored value: it is true
     * only when ECODE contains a digit and IS_SIGNED_IN is true, so the default ECODE "xyz" gives
     * false. isPremium is then the subscription or IS_DONATED, the same rule AdsDisplay applies at
     * construction.
     */
    public void loadPremiumSettings() {
        try {
            SharedPreferences preferences = mContext.getSharedPreferences("com.dranevia.tamilcalendar.prefs",
                    MODE_PRIVATE);

            final String hivalue = preferences.getString("ECODE", "xyz");

            if (VerifyCode(hivalue) && preferences.getBoolean("IS_SIGNED_IN", false)) {
                preferences.edit().putBoolean("YEARLY_SUBSCRIPTION", true).apply();
            } else {
                preferences.edit().putBoolean("YEARLY_SUBSCRIPTION", false).apply();
            }

            isPremium = preferences.getBoolean("YEARLY_SUBSCRIPTION", false);
            if (!isPremium) {
                isPremium = preferences.getBoolean("IS_DONATED", false);

            }
            // Created lazily for instances whose onCreate did not run.
            if (analyticsApp == null) {
                analyticsApp = new AnalyticsTracker(mContext);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mutes STREAM_MUSIC before an interstitial is shown; unmuteSound undoes it in the listener's
     * dismissal and failure callbacks.
     */
    public void muteSound() {
        try {
            AudioManager manager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            System.gc();

            // The application context rather than the activity, so the static field does not keep
            // this activity alive after it is destroyed.
            mContext = this.getApplicationContext();
            analyticsApp = new AnalyticsTracker(this);

            preferences = mContext.getSharedPreferences("com.dranevia.tamilcalendar.prefs",
                    MODE_PRIVATE);
            // An early value that loadPremiumSettings below recomputes from ECODE and
            // IS_SIGNED_IN.
            isPremium = preferences.getBoolean("YEARLY_SUBSCRIPTION",false);

            loadPremiumSettings();

            String netStatus = NetworkUtils.getNetworkStatus(mContext);

            // Defaults to 0, so a fresh install takes the branch below. For example, a stored 0
            // with a current versionCode of 5 resets APPADSETTINGS to the default for the premium
            // state, records 5 and sets CAN_CALL_RASIPALAN to "Y".
            int versionCode = preferences.getInt("LAST_APP_UPDATED_VERSION", 0);
            try {
                PackageManager manager = getPackageManager();
                PackageInfo info = manager.getPackageInfo(
                        getPackageName(), 0);
                int version = info.versionCode;
                if (versionCode < version) {
                    preferences
                            .edit()
                            .putString(
                                    "APPADSETTINGS",
                                    mContext.getResources().getString(
                                            isPremium ? R.string.settingsAllOFF : R.string.settingsADAll)).apply();
                    preferences
                            .edit()
                            .putInt("LAST_APP_UPDATED_VERSION", version).apply();
                    preferences.edit()
                            .putString("CAN_CALL_RASIPALAN", "Y").apply();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String ADResult;
            // Premium users always get the all-off settings. Others use the stored settings, which
            // are first seeded with the all-on resource when blank.
            if (isPremium) {
                preferences
                        .edit()
                        .putString(
                                "APPADSETTINGS",
                                mContext.getResources().getString(
                                        R.string.settingsAllOFF)).apply();
                ADResult = mContext.getResources().getString(
                        R.string.settingsAllOFF);
            } else {
                if (preferences.getString("APPADSETTINGS", "").trim()
                        .isEmpty()) {
                    preferences
                            .edit()
                            .putString(
                                    "APPADSETTINGS",
                                    mContext.getResources().getString(
                                            R.string.settingsADAll)).apply();
                }
                ADResult = preferences.getString("APPADSETTINGS", mContext
                        .getResources().getString(R.string.settingsADAll));
            }

            // Any parse exception that SetAppAdSettings does not catch lands in the outer catch
            // and skips the ad start-up steps below.
            SetAppAdSettings(ADResult);

            if (netStatus.equals("ONLINE")) {
                // Reset so initInnerBannerAds may request a banner when none has been stored yet.
                if (CalendarApp.getAdViewAdmob() == null) {
                    CalendarApp.setInnerBannerAdRequestInitStatus("N");
                }
            }

            // Once Mobile Ads is initialized, ad requests start here. Otherwise getInstance begins
            // consent, which succeeds only from TamilDailyCalendar.
            if (CalendarApp.IsMopubInitSucessfullyInited().equalsIgnoreCase("Y")) {
                initAds();
            } else {
                AdsManager.getInstance(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unmuteSound() {
        try {
            AudioManager manager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
