/*
 * Application class that sets up the process and keeps process-wide state in static fields: ad
 * flags and settings, OneSignal flags, cached classifieds data, version info and the application
 * Context. Hilt injects the worker factory, which getWorkManagerConfiguration hands to
 * WorkManager. onCreate forces the light theme, starts Firebase with Play Integrity App Check and
 * separates WebView data for secondary processes. It then hands ad-network choice and per-launch
 * preference resets to a one-off background thread, while OneSignal and subscriptions start on the
 * calling thread. The static fields hold values only for the life of the process, so each new
 * process starts from the initializers declared here.
 */
package com.dranevia.tamilcalendar;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;

import ads.FacebookAdsInitializer;
import com.dranevia.tamilcalendar.donate.OtcSubscription;
import com.dranevia.tamilcalendar.fcm.OtcOneSignalOps;
import com.dranevia.utils.PrefCleaner;
import com.dranevia.utils.ReferrerUtils;
import com.dranevia.utils.TrackingUtils;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;

import dagger.hilt.android.HiltAndroidApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

@HiltAndroidApp
public class CalendarApp extends Hilt_CalendarApp implements Configuration.Provider {

    /**
     * Filled by Hilt field injection; getWorkManagerConfiguration reads it, so it must be set
     * before WorkManager asks for its configuration.
     */
    @Inject
    HiltWorkerFactory workerFactory;
    /**
     * Set from a numeric string by setExitAdsSettingsStatus; being public, it can also be written
     * directly, bypassing that parse.
     */
    public static int ExitAdsSettingsStatus = 0;
    public static String ExitPageAdShownStatus = "N";
    private static final String TAG = CalendarApp.class.getName();
    public static AdView adMobAdView;
    /**
     * Application Context saved in onCreate; null until then, and it stays null if a step before
     * that assignment throws.
     */
    private static Context sContext;
    private static InterstitialAd adMobInterstitialAd;
    private static int canShowNewFullScreenAdsStatus = 0;
    private static int canShowContentFullScreenAdsStatus = 0;
    public static int BannerAdsSettingsStatus = 1;
    /**
     * List that AppSectionVisits removes keys from; null until setSectionVisitedStatus is called.
     */
    private static List<String> sectionVisitedStatus;
    /**
     * Package-visible reference that AppSectionVisits points at the same list it edits.
     */
    static List<String> sectionKeyArraylist;
    public static int CHILD_RECYLERVIEW_POSITION = 0;
    public  static  String AppVersionName = "";
    public static  ArrayList<HashMap<String,String>> explicitFSAdsPagesAarray;
    public static String IsBannerAdLoaded="N";
    public static boolean isRasipalanActivityOpen = false;
    public static int selectedPosition;
    public static String placeHolderLocationName= "";

    public static String IsModuleInterstialAdLoaded="N";
    public static String AdRequestInitiated = "N";

    private static  boolean isOneSignalInitialized = false;
    private static  String isMopubInitSucessfull = "N";

    private static  String innerBannerAdRequestInitStatus = "N";
    private static  boolean isOneSignalClickListenerRegistered = false;

    /**
     * Four values joined by dashes, all zero by default; stored and returned only as the raw
     * string.
     */
    public static String moduleAdsStatus = "0-0-0-0";
    static int moduleAdInterval;

    private static  String classifiedsBaseUrl;
    private static  ArrayList<HashMap<String,String>> classifiedsCategoryList;
    private static ArrayList<String> classifiedsAstroFilterList;
    public static int  versionCode = 0;


    /**
     * Removes the first occurrence of sectionKey from the shared list in place and stores the same
     * list back. A null key or an unset list does nothing, and an absent key leaves the list
     * unchanged. Any exception, such as UnsupportedOperationException from a fixed-size list, is
     * printed and swallowed.
     */
    public static void AppSectionVisits(String sectionKey)
    {
        try
        {
            if(sectionKey!=null)
            {
                sectionKeyArraylist = getSectionVisitedStatus();
                if(sectionKeyArraylist!=null)
                {
                    sectionKeyArraylist.remove(sectionKey);
                    setSectionVisitedStatus(sectionKeyArraylist);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static boolean getOneSignalClickListenerRegisteredStatus() {
        return isOneSignalClickListenerRegistered;
    }

    public static void setOneSignalClickListenerRegisteredStatus(boolean isOneSignalClickListenerRegistered1) {
        isOneSignalClickListenerRegistered = isOneSignalClickListenerRegistered1;
    }

    public static boolean getOnesignalInitStatus() {
        return isOneSignalInitialized;
    }

    public static void setOneSignalInitStatus(boolean isSucessfullInited) {
        isOneSignalInitialized = isSucessfullInited;
    }

    public static String IsMopubInitSucessfullyInited() {
        return isMopubInitSucessfull;
    }

    public static void SetIsMopubInitSucessfullInited(String isMopubInitSucessfull1) {
        isMopubInitSucessfull = isMopubInitSucessfull1;
    }

    public static String getAppVersionName()
    {
        return AppVersionName;
    }

    public static void setAppVersionName(String appvname)
    {
        AppVersionName = appvname;
    }

    public static boolean isRasipalanActivityOpen() {
        return isRasipalanActivityOpen;
    }

    public static void setRasipalanActivityOpen(boolean rasipalanActivityOpen) {
        isRasipalanActivityOpen = rasipalanActivityOpen;
    }

    public static int getBannerAdsSettingsStatus() {
        return BannerAdsSettingsStatus;
    }

    /**
     * Integer.parseInt turns "1" into 1, while null or non-numeric text throws
     * NumberFormatException to the caller and keeps the old value.
     */
    public static void setBannerAdsSettingsStatus(String status) {
        BannerAdsSettingsStatus = Integer.parseInt(status);

    }

    public static String getInnerBannerAdRequestInitStatus() {
        return innerBannerAdRequestInitStatus;
    }

    public static void setInnerBannerAdRequestInitStatus(String innerBannerAdRequestInitStatus1) {
        innerBannerAdRequestInitStatus = innerBannerAdRequestInitStatus1;
    }

    public static int getExitAdsSettingsStatus() {
        return ExitAdsSettingsStatus;
    }

    /**
     * Same parse rule as the banner setting: non-numeric text throws and leaves the previous value
     * in place.
     */
    public static void setExitAdsSettingsStatus(String exitAdsSettingsStatus1) {

        ExitAdsSettingsStatus = Integer.parseInt(exitAdsSettingsStatus1);

    }

    public static String getExitPageAdShownStatus() {
        return ExitPageAdShownStatus;
    }

    public static void setExitPageAdShownStatus(String exitPageAdShownStatus1) {
        ExitPageAdShownStatus = exitPageAdShownStatus1;
    }

    public static void setAppVersionCode(int app_version)
    {
        versionCode = app_version;
    }

    public static int getAppVersionCode()
    {
        return versionCode;
    }

    public static void setShowNewFSAds(int adsSetting)
    {
        canShowNewFullScreenAdsStatus = adsSetting;
    }

    public static int canShowNewFullScreenAds()
    {
        return canShowNewFullScreenAdsStatus;
    }

    public static void setContentFSAds(int adsSettings)
    {
        canShowContentFullScreenAdsStatus = adsSettings;
    }

    public static int getContentFullScreenAds()
    {
        return canShowContentFullScreenAdsStatus;
    }

    public static AdView getAdViewAdmob() {
        return adMobAdView;
    }

    public static void setAdViewAdmob(AdView adViewAdmob1) {
        adMobAdView = adViewAdmob1;
    }


    /**
     * Returns the Context saved in onCreate, or null if called before that assignment runs.
     */
    public static Context getContext()
    {
        return sContext;
    }


    public static void setadMobModuleInterstialAdView(InterstitialAd moduleInterstitialAd) {
        adMobInterstitialAd = moduleInterstitialAd;
    }

    public static InterstitialAd getAdmobModuleInterstialAdView() {
        return adMobInterstitialAd;
    }


    public static List<String> getSectionVisitedStatus() {
        return sectionVisitedStatus;
    }

    public static void setSectionVisitedStatus(List<String> sectionVisitedStatus1) {
        sectionVisitedStatus = sectionVisitedStatus1;
    }


    public  static  String getBannerLoadStatus()
    {
        return IsBannerAdLoaded;
    }

    public static  void  setBannerLoadStatus(String bannerLoadStatus)
    {
        IsBannerAdLoaded = bannerLoadStatus;
    }

    public static  ArrayList<HashMap<String,String>> getExplicitFSAdsPages()
    {
        return explicitFSAdsPagesAarray;
    }

    public  static void setExplicitFSAdsPages(ArrayList<HashMap<String,String>> selectedPages)
    {
        explicitFSAdsPagesAarray = selectedPages;
    }



    public static  String getModuleInterstialLoadStatus()
    {
        return IsModuleInterstialAdLoaded;
    }

    public static  void  setModuleInterstialLoadStatus(String moduleInterstial)
    {
        IsModuleInterstialAdLoaded = moduleInterstial;
    }

    public  static  void setAdRequestInitStatus(String status)
    {
        AdRequestInitiated = status;
    }

    public  static  String getAdRequestInitStatus()
    {
        return AdRequestInitiated;
    }

    public static  void  setModuleAdsDisplaySettings(String moduleAdsSettings)
    {
        moduleAdsStatus = moduleAdsSettings;
    }

    public static  String getModuleAdsDisplaySettings()
    {
        return moduleAdsStatus;
    }

    /** The module screens' interstitial interval, the fourth part of their ad setting. */
    public static void setAdInterval(int interval)
    {
        moduleAdInterval = interval;
    }

    public static  void  setClassifiedsBaseUrl(String baseUrl)
    {
        classifiedsBaseUrl = baseUrl;
    }

    public static  String getClassifiedsBaseUrl()
    {
        return classifiedsBaseUrl;
    }

    public static  void setClassifiedsCategoryList(ArrayList<HashMap<String,String>> categoryList)
    {
        classifiedsCategoryList = categoryList;
    }

    public static  ArrayList<HashMap<String,String>> getClassifiedsCategoryList()
    {
        return classifiedsCategoryList;
    }

    public static  void setClassifiedsAstroFilterList(ArrayList<String> filterList)
    {
        classifiedsAstroFilterList = filterList;
    }

    public static  ArrayList<String> getClassifiedsAstroFilterList()
    {
        return classifiedsAstroFilterList;
    }

    /**
     * Always 1; no setter or setting changes it.
     */
    public static  int getMaximumDayForAppUpdate()
    {
        return 1;
    }


    /**
     * SplitCompat.install runs right after the base context is attached, so code and resources
     * from on-demand split modules can be reached from this application.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        SplitCompat.install(this);
    }

    /**
     * WorkManager takes its setup from this provider; the Hilt worker factory lets workers receive
     * injected dependencies, and logging is limited to INFO and above.
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder()
                .setWorkerFactory(workerFactory)
                .setMinimumLoggingLevel(Log.INFO)
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Forces light mode for AppCompat screens regardless of the system setting.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            // FirebaseApp is initialized before FirebaseAppCheck.getInstance, which works on the
            // default app; Play Integrity is then installed as the App Check provider.
            FirebaseApp.initializeApp(this);
            FirebaseAppCheck firebaseAppCheck = FirebaseAppCheck.getInstance();
            firebaseAppCheck.installAppCheckProviderFactory(
            PlayIntegrityAppCheckProviderFactory.getInstance());

            sContext = getApplicationContext();

            // Application.getProcessName exists only from API 28, the same level that added
            // WebView.setDataDirectorySuffix; on older devices no suffix is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                String processName = Application.getProcessName();
                String packageName = getApplicationContext().getPackageName();

                // Compare packageName with processName
                if (processName != null && packageName != null) {
                    // Trim leading and trailing whitespaces
                    String trimmedPackageName = packageName.trim();
                    // For a package named app and a process app:remote the names differ, so
                    // app:remote becomes the WebView data suffix; in the main process the names
                    // match and nothing is set.
                    String trimmedProcessName = processName.trim();

                    // Compare the trimmed strings
                    if (!trimmedPackageName.equals(trimmedProcessName)) {
                        // Set data directory suffix
                        WebView.setDataDirectorySuffix(trimmedProcessName);
                    }
                }
            }

            // Single-thread executor used for one task only; the task shuts it down at its end,
            // outside its own try, so the thread is released even when a step throws.
            final ExecutorService service = Executors.newSingleThreadExecutor();
            service.execute(() -> {
                try {

                    final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // AD_NETWORK_SETTINGS defaults to AB. BOTH in any letter case picks AB or FB
                    // with even odds on each launch, and an empty value becomes AB. Any other
                    // value, e.g. FB, is copied to CURRENT_AD_NETWORK unchanged.
                    final String adsNetworkPref = mPrefs.getString("AD_NETWORK_SETTINGS","AB");

                    if (adsNetworkPref.equalsIgnoreCase("BOTH")) {
                        Random random = new Random();
                        if (random.nextBoolean()) {
                            mPrefs.edit().putString("CURRENT_AD_NETWORK", "AB").apply();
                        } else {
                            mPrefs.edit().putString("CURRENT_AD_NETWORK", "FB").apply();
                        }
                    } else {
                        mPrefs.edit().putString("CURRENT_AD_NETWORK", !adsNetworkPref.isEmpty() ? adsNetworkPref : "AB").apply();
                    }

                    // Referrer tracking starts and installed_ts is set to now while
                    // is_otc_refferer_called is false; this method never sets that flag, so both
                    // repeat on each launch until other code sets it.
                    if (!mPrefs.getBoolean("is_otc_refferer_called", false)) {
                        ReferrerUtils.Companion.initTracking(getApplicationContext());
                        mPrefs.edit().putLong("installed_ts", System.currentTimeMillis()).apply();
                    }
                    // Reset for every session
                    mPrefs.edit().putLong("ADS_DISPLAY_DURATION", System.currentTimeMillis()).apply();
                    // Each key is written in its own edit with apply, which updates memory at once
                    // and disk later. The two clock keys get the launch time, and the counter,
                    // next-ad duration and first-ads flag start again from zero or false.
                    mPrefs.edit().putLong("NEXT_ADS_SHOWN_DURATION", 0L).apply();//next ads shown duration
                    mPrefs.edit().putInt("USER_CLICK_CNT", 0).apply();//user click count
                    mPrefs.edit().putLong("APP_OPENED_TIME", System.currentTimeMillis()).apply();
                    mPrefs.edit().putBoolean("IS_FIRST_SESSION_ADS_SHOWN", false).apply();

                    // Tracking resets and preference cleanup run after the session keys are
                    // written, still on the background thread.
                    TrackingUtils.resetOmAstroTracking(getApplicationContext());
                    TrackingUtils.resetLoginTracking(getApplicationContext());
                    PrefCleaner.Companion.removeDefaultPrefKeys(getApplicationContext());


                    // Inside the lambda this is still the application instance, so the Facebook
                    // ads setup receives the Application and not the Runnable.
                    FacebookAdsInitializer.initialize2(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                service.shutdown();
            });

            // Initialize OneSignal
            OtcOneSignalOps oneSignalOps = new OtcOneSignalOps();
            // OneSignal and subscription setup run on the calling thread right after the
            // background task is queued, so they may overlap with it and do not wait for
            // CURRENT_AD_NETWORK to be chosen.
            oneSignalOps.initOtcOneSignalOps(this);
            OtcSubscription.initSubs(this);

        }
        catch (Exception ex)
        {
            // A failure in any step is printed and the rest is skipped, so later steps such as
            // saving sContext or queuing the background task do not happen in this process.
            ex.printStackTrace();
        }


    }
}
