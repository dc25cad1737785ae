/*
 * Reads user, device and app details from three preference stores and system APIs, and packs them
 * into two JSON strings. getUserInfoJson holds profile and purchase fields, and getAppInfoJson
 * holds version, display, notification and session fields. Most boolean preferences are reported
 * as "Y" or "N" strings. buildGroupParams first clears a fixed set of push tags, then builds a
 * group and rasi-star map and re-syncs the push opt-in state. syncPurchasesUser copies non-empty
 * contact details to the purchases SDK. Most getters read preferences on each call, so they
 * reflect the latest stored values.
 */
package com.dranevia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.R;

import com.onesignal.OneSignal;
import com.revenuecat.purchases.Purchases;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

// Collects device, app and user details from preferences and system APIs as JSON,
// and syncs push subscription, push tags and purchase attributes.
public class UserInfoProvider implements java.io.Serializable {

    Context mContext;
    Calendar mCalendar;
    /**
     * Three stores: the app's private named file holds sign-in, purchase and profile
     * name/email/id. A separate file holds the install id. The default preferences hold
     * notification flags, rasi/star values, phone numbers and the cached device id.
     */
    SharedPreferences mSharedPrefsGcm, mSharedPrefsApp, mSharedPrefsDefault;

    public UserInfoProvider(Context mContext) {
        this.mContext = mContext;
        mSharedPrefsApp = mContext.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        mSharedPrefsGcm = mContext.getSharedPreferences("com.dranevia.otc.gcm", Context.MODE_PRIVATE);
        mSharedPrefsDefault = PreferenceManager.getDefaultSharedPreferences(mContext);
        mCalendar = Calendar.getInstance();
    }

    /**
     * Acts only when the system allows notifications for the app and the push SDK is initialized.
     * It then opts the push subscription in or out to match NOTIFY_LIVE_UPDATES, which counts as
     * true when unset. When notifications are disabled, the subscription is left as it is.
     */
    public void syncPushSubscription() {
        String OSsubscriptionFlag = mSharedPrefsDefault.getBoolean("NOTIFY_LIVE_UPDATES", true) ? "Y" : "N";
        try {
            if (NotificationManagerCompat.from(mContext).areNotificationsEnabled()) {
                if (com.onesignal.OneSignal.isInitialized()) {
                    if (OSsubscriptionFlag.equalsIgnoreCase("Y"))
                        OneSignal.getUser().getPushSubscription().optIn();
                    else
                        OneSignal.getUser().getPushSubscription().optOut();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * mCalendar is captured once in the constructor, so this returns the construction time, not
     * the time of the call.
     */
    @SuppressLint("SimpleDateFormat")
    public String getDateTimeString() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(mCalendar.getTime());
    }

    /**
     * If the package lookup fails, the version name stays "" and the version code below stays 0.
     */
    public String getAppVersionName() {
        String version = "";
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return version;
    }

    public int getAppVersionCode() {
        int verCode = 0;
        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            verCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        return verCode;
    }

    public int getScreenWidth() {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }

    public int getScreenHeight() {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    public float getDensity() {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        return displayMetrics.density;
    }

    /**
     * Caches ANDROID_ID under DEVICE_ID on first use. A null id is stored as "", which keeps the
     * cache empty, so the lookup runs again on the next call. apply() writes to disk
     * asynchronously, but the in-memory value is already visible to the read below.
     */
    public String getDeviceId() {
        if (mSharedPrefsDefault.getString("DEVICE_ID", "").isEmpty()) {
            try {
                String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                String deviceId = (androidId == null) ? "" : androidId;
                mSharedPrefsDefault.edit().putString("DEVICE_ID", deviceId).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mSharedPrefsDefault.getString("DEVICE_ID", "");
    }

    public String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Each private flag helper reads one default-preference boolean, false when absent, and
     * converts it to "Y" or "N" for getAppInfoJson.
     */
    private String getRasipalanFlag() {
        boolean rasipalanNotify = mSharedPrefsDefault.getBoolean("NOTIFY_RASIPALAN", false);
        return (rasipalanNotify) ? "Y" : "N";
    }

    private String getAuspiciousFlag() {
        boolean mAuspicious = mSharedPrefsDefault.getBoolean("NOTIFY_AUSPICIOUS", false);
        return (mAuspicious) ? "Y" : "N";
    }

    private String getFestivalNotifyFlag() {
        boolean mFestival = mSharedPrefsDefault.getBoolean("NOTIFY_FESTIVAL", false);
        return (mFestival) ? "Y" : "N";
    }

    private String getChandrasamamFlag() {
        boolean mChandra = mSharedPrefsDefault.getBoolean("NOTIFY_CHANDRASAMAM", false);
        return (mChandra) ? "Y" : "N";
    }

    private String getFestivalPriorFlag() {
        boolean mFestival = mSharedPrefsDefault.getBoolean("NOTIFY_FESTIVAL_PRIOR", false);
        return (mFestival) ? "Y" : "N";
    }

    private String getAuspiciousPriorFlag() {
        boolean mAuspicious = mSharedPrefsDefault.getBoolean("NOTIFY_AUSPICIOUS_PRIOR", false);
        return (mAuspicious) ? "Y" : "N";
    }

    /**
     * The purchase flags come from the app's named file, not from the default preferences.
     */
    public String getDonatedFlag() {
        boolean mDonation = mSharedPrefsApp.getBoolean("IS_DONATED", false);
        return (mDonation) ? "Y" : "N";
    }

    public String getYearlySubscriptionFlag() {
        boolean mPremium = mSharedPrefsApp.getBoolean("YEARLY_SUBSCRIPTION", false);
        return (mPremium) ? "Y" : "N";
    }

    public String getPremiumPlanFlag() {
        boolean mOtcPremiumPlan = mSharedPrefsApp.getBoolean("OTC_PREMIUM_PLAN", false);
        return (mOtcPremiumPlan) ? "Y" : "N";
    }

    /**
     * Returns "Y" if any of the yearly, premium-plan or donation flags is "Y", checked in that
     * order. For example, yearly N, plan N and donated Y gives "Y"; all three N gives "N".
     */
    public String getPremiumStatus() {
        boolean mYearly = String.valueOf(getYearlySubscriptionFlag()).equalsIgnoreCase("Y");
        boolean mPremium = String.valueOf(getPremiumPlanFlag()).equalsIgnoreCase("Y");
        boolean mDonation = String.valueOf(getDonatedFlag()).equalsIgnoreCase("Y");

        if (mYearly)
            return "Y";
        else {
            if (mPremium)
                return "Y";
            else {
                if (mDonation)
                    return "Y";
                else
                    return "N";
            }
        }
    }

    /**
     * A JSONException partway through is printed, and the string then holds only the fields put
     * before it. isPremium carries the yearly flag alone, not getPremiumStatus().
     */
    public String getUserInfoJson() {
        JSONObject jUserInfo = null;
        try {
            jUserInfo = new JSONObject();
            jUserInfo.put("rasiIndex", getRasiValue());
            jUserInfo.put("starIndex", getStarValue());
            jUserInfo.put("userId", getUserId());
            jUserInfo.put("email", getUserEmail());
            jUserInfo.put("name", getUserName());
            jUserInfo.put("isPremium", getYearlySubscriptionFlag());
            jUserInfo.put("isDonated", getDonatedFlag());
            jUserInfo.put("premiumSubsStatus", getPremiumPlanFlag());
            jUserInfo.put("isTrialActive", isTrialActive());
            jUserInfo.put("aId", getAgeValue());
            jUserInfo.put("pId", getProfessionValue());
            jUserInfo.put("gId", getGenderValue());
            jUserInfo.put("isPurchasedUser", getIsPurchasedUser());
            jUserInfo.put("phone", getUserPhone());
            jUserInfo.put("ommPhone", getOmmUserPhone());
            jUserInfo.put("ossUserId", getOssUserId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // jUserInfo is assigned before any put can fail, so requireNonNull passes whenever the
        // JSONObject was created.
        return Objects.requireNonNull(jUserInfo).toString();
    }

    public String getAppInfoJson() {
        JSONObject jAppInfo = null;
        try {
            jAppInfo = new JSONObject();
            jAppInfo.put("appVersion", getAppVersionCode());
            jAppInfo.put("apiLevel", String.valueOf(Build.VERSION.SDK_INT));
            jAppInfo.put("lang", getLanguageCode());
            jAppInfo.put("timeZone", getTimeZoneId());
            // networkType and lUpd are sent as empty strings.
            jAppInfo.put("networkType", "");
            jAppInfo.put("timeStamp", getTimeStamp());
            jAppInfo.put("dateTime", getDateTimeString());
            jAppInfo.put("deviceWidth", getScreenWidth());
            jAppInfo.put("deviceHeight", getScreenHeight());
            jAppInfo.put("deviceDensity", getDensity());
            jAppInfo.put("appInstallId", getAppInstallId());
            jAppInfo.put("deviceId", getDeviceId());
            jAppInfo.put("nSound", getSoundFlag());
            jAppInfo.put("fDays", getFestivalNotifyFlag());
            jAppInfo.put("pfDays", getFestivalPriorFlag());
            jAppInfo.put("aDays", getAuspiciousFlag());
            jAppInfo.put("paDays", getAuspiciousPriorFlag());
            jAppInfo.put("nRasi", getRasipalanFlag());
            jAppInfo.put("nChandra", getChandrasamamFlag());

            // A null player id is sent as an empty string.
            jAppInfo.put("ospId", (getPlayerId() == null) ? "" : getPlayerId());

            jAppInfo.put("navSrc", getNavSource());
            jAppInfo.put("loginNavSrc", getLoginNavSource());
            jAppInfo.put("playStore", "google");
            // sKey is derived from the clock, so it differs on each call made in a different
            // millisecond.
            jAppInfo.put("sKey", generateSessionKey());

            // installedTs is 0 when installed_ts was never stored.
            jAppInfo.put("installedTs", getInstalledTs());
            jAppInfo.put("lUpd", "");


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return Objects.requireNonNull(jAppInfo).toString();
    }

    public String getPlayerId() {
        return mSharedPrefsDefault.getString("PLAYER_ID", "");
    }

    public String getAppInstallId() {
        // The install id comes from the separate store and defaults to the string "0".
        return mSharedPrefsGcm.getString("app_InstallId", "0");
    }

    /**
     * Fetches the default preferences again rather than using mSharedPrefsDefault; both are the
     * same store.
     */
    public String getNavSource() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getString("NAV_SOURCE", "ORGANIC");
    }

    public String getLoginNavSource() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getString("LOGIN_NAV_SOURCE", "ORGANIC");
    }

    /**
     * Collects the "code" of every entry in the "list" array of the festival_tags string resource,
     * adds a fixed set of profile and device keys, and removes them all from the push user in one
     * call. If the resource does not parse, the exception is printed and no tags are removed.
     */
    public void removeUserTags() {
        try {
            Collection<String> keysAdd = new ArrayList<>();

            String strJson = mContext.getResources().getString(R.string.festival_tags);
            JSONObject object = new JSONObject(strJson);
            JSONArray aList = object.getJSONArray("list");

            int iLength = aList.length();
            for (int i = 0; i < iLength; i++) {
                JSONObject item = aList.getJSONObject(i);
                keysAdd.add(item.getString("code"));
            }

            keysAdd.add("lastActiveDate");
            keysAdd.add("name");
            keysAdd.add("pId");
            keysAdd.add("gId");
            keysAdd.add("apiLevel");

            keysAdd.add("osV");
            keysAdd.add("osvCode");
            keysAdd.add("dGroup");
            keysAdd.add("rasiIndex");
            keysAdd.add("starIndex");
            keysAdd.add("lang");


            keysAdd.add("isPremium");
            keysAdd.add("isDonated");
            keysAdd.add("email");
            keysAdd.add("aId");
            keysAdd.add("isPurchasedUser");

            // When the push SDK is not initialized, nothing is removed and nothing is retried.
            if (com.onesignal.OneSignal.isInitialized()) {
                OneSignal.getUser().removeTags(keysAdd);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Steps run in order: clear push tags, normalize the group, build the map, then re-sync the
     * push subscription. A null groupId throws at matcher(), which sits outside the try, after the
     * tags were already cleared.
     */
    public Map buildGroupParams(String groupId) {

        removeUserTags();

        Map params = null;
        String mGroup = groupId;
        // Any character other than a letter, digit or space replaces the whole group with "SP".
        // Otherwise the group is upper-cased, so "north 2" becomes "NORTH 2" and "a-b" becomes
        // "SP".
        Pattern pattern = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(mGroup);
        boolean containsSpecChar = matcher.find();
        if (containsSpecChar)
            mGroup = "SP";

        try {
            params = new HashMap();
            params.put("group", mGroup.toUpperCase());

            params.put("rasiStarIndex", getRasiStarIndex());

            syncPushSubscription();

            getSoundFlag();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return params;
    }

    /**
     * Only non-empty values are sent, and each getter is read twice, once for the check and once
     * for the value.
     */
    public void syncPurchasesUser() {
        if (!getUserEmail().isEmpty()) {
            Purchases.getSharedInstance().setEmail(getUserEmail());
        }

        if (!getUserPhone().isEmpty()) {
            Purchases.getSharedInstance().setPhoneNumber(getUserPhone());
        }

        if (!getUserName().isEmpty()) {
            Purchases.getSharedInstance().setDisplayName(getUserName());
        }
    }

    /**
     * Returns "tm" when ENGLISH_VIEW is unset or false.
     */
    public String getLanguageCode() {
        boolean mLanguageFlag = mSharedPrefsDefault.getBoolean("ENGLISH_VIEW", false);
        if (!mLanguageFlag)
            return "tm";
        else
            return "en";
    }

    public boolean isTrialActive() {
        return mSharedPrefsDefault.getBoolean("IS_TRIAL_ACTIVE", false);
    }

    /**
     * Treats 0 as unset for both values. Both set gives rasi followed by star, so rasi 3 and star
     * 15 give "315". Only one set gives that value alone, "3" or "15". Neither set gives "0".
     */
    public String getRasiStarIndex() {
        String mRasi = "", mStarInd = "", mRet = "";
        if (getRasiValue() != 0) {
            mRasi = String.valueOf(getRasiValue());
        }
        if (getStarIndexValue() != 0) {
            mStarInd = String.valueOf(getStarIndexValue());
        }

        if (!mRasi.isEmpty() && !mRasi.equals("0"))
            mRet = mRasi;
        else
            mRet = "0";

        if (!mStarInd.isEmpty() && !mStarInd.equals("0"))
            mRet = mStarInd;

        if (!mRasi.isEmpty() && !mStarInd.isEmpty())
            mRet = mRasi + mStarInd;

        return mRet;
    }

    public String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    public String getUaid() {
        return mSharedPrefsDefault.getString("uaid", "");
    }

    public String getPurchasedJson() {
        return mSharedPrefsApp.getString("PURCHASED_JSON", "");
    }

    public String getIsPurchasedUser() {
        return mSharedPrefsDefault.getString("isPurchasedUser", "N");
    }

    public String getDonationPurchasedJson() {
        return mSharedPrefsApp.getString("DONATION_PURCHASED_JSON", "");
    }

    public String getProductDetails() {
        return mSharedPrefsApp.getString("PRODUCT_DETAILS", "");
    }

    public String getDonationProductId() {
        return mSharedPrefsApp.getString("DONATION_PRODUCT_ID", "");
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Joins brand and model with a space and upper-cases the first character, so brand "abc" with
     * model "Z" gives "Abc Z". An empty brand still works because the joining space keeps the
     * string non-empty.
     */
    public String getDeviceModel() {
        String manufacturer = Build.BRAND;
        String model = Build.MODEL;
        String fullString = manufacturer + " " + model;
        fullString = fullString.substring(0, 1).toUpperCase() + fullString.substring(1);
        return fullString;
    }

    public String getSoundFlag() {
        boolean mSound = mSharedPrefsDefault.getBoolean("NOTIFY_SOUND", false);
        return (mSound) ? "Y" : "N";
    }

    public String getOtcReferer() {
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString("otc_referer", "");
    }

    public int getRasiValue() {
        return mSharedPrefsDefault.getInt("RASI_VALUE", 0);
    }

    public int getAgeValue() {
        return mSharedPrefsDefault.getInt("AGE_VALUE", 0);
    }

    public int getProfessionValue() {
        return mSharedPrefsDefault.getInt("PROFESSION_VALUE", 0);
    }

    public int getStarIndexValue() {
        return mSharedPrefsDefault.getInt("STAR_INDEX_VAL", 0);
    }

    /**
     * Returns STAR_VALUE, or 0 when unset. This is separate from STAR_INDEX_VAL, which
     * getRasiStarIndex uses.
     */
    public int getStarValue() {
        int mStarVal = mSharedPrefsDefault.getInt("STAR_VALUE", 0);
        int mStarIndex = mSharedPrefsDefault.getInt("STAR_INDEX_VAL", (mStarVal > 0) ? mSharedPrefsDefault.getInt("STAR_VALUE", 0) + 12 : 0);
        return mSharedPrefsDefault.getInt("STAR_VALUE", 0);
    }

    public int getGenderValue() {
        return mSharedPrefsDefault.getInt("GENDER_VALUE", 0);
    }


    /**
     * Phone numbers are read from the default preferences, while email, name and user id are read
     * from the app's named file.
     */
    public String getUserPhone() {
        return mSharedPrefsDefault.getString("user_phone", "");
    }

    public String getUserEmail() {
        return mSharedPrefsApp.getString("USER_EMAIL", "");
    }

    public String getUserName() {
        return mSharedPrefsApp.getString("USER_NAME", "");
    }

    public String getUserId() {
        return mSharedPrefsApp.getString("USER_ID", "");
    }

    public String getOmmUserPhone() {
        return mSharedPrefsDefault.getString("omm_user_phone", "");
    }

    public String getOssUserId() {
        return mSharedPrefsDefault.getString("ossUserId", "");
    }

    // Reverses the first and last four digits of the current time, then reverses the whole key.
    @SuppressLint("DefaultLocale")
    public String generateSessionKey() {
        // In effect, the last four digits move to the front unchanged, the middle digits are
        // reversed, and the first four digits go to the end. For example, 1234567890123 becomes
        // 4321567893210 after the first step and 0123987651234 after the full reversal.
        String mSKey = String.valueOf(System.currentTimeMillis());
        int mInt = mSKey.length();
        StringBuffer mFirst = new StringBuffer(mSKey.subSequence(0, 4)).reverse();
        StringBuffer mLast = new StringBuffer(mSKey.subSequence(mInt - 4, mInt)).reverse();
        StringBuilder mMiddle = new StringBuilder(String.valueOf(mSKey.subSequence(4, mInt - 4)));

        StringBuffer mKey = new StringBuffer(mFirst.append(mMiddle).append(mLast));
        StringBuilder mVal = new StringBuilder(String.valueOf(mKey.subSequence(0, mInt))).reverse();
        return String.valueOf(mVal);
    }

    private Long getInstalledTs() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        return pref.getLong("installed_ts", 0);
    }

}
