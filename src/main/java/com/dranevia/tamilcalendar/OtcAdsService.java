/*
 * Runs two background jobs queued through JobIntentService: fetching custom ad settings, and
 * reporting an in-house ad tracking value to the server. startAdsWork enqueues an intent, and
 * onHandleWork picks the job by the intent's action. Both jobs build a POST StringRequest to a
 * path under the "OTC" base URL, send app and user details as form fields, and hand the request to
 * VolleyManager with a tag. A settings response is stored in the default shared preferences;
 * errors and tracking responses are ignored.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.JobIntentService;
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OtcAdsService extends JobIntentService {

    static Context appContext;

    //start service
    public static void startAdsWork(Context context, Intent workIntent) {
        try{
            appContext = context;
            // Every call uses the same job id, which JobIntentService requires to stay constant
            // for a given service class.
            enqueueWork(context, OtcAdsService.class, 9000, workIntent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try{

            // The two action checks are independent ifs, and an unknown action does nothing.
            if("com.dranevia.tamilcalendar.ACTION_GET_APP_CUSTOM_ADS_SETTINGS".equals(intent.getAction())) {
                requestAdsSettings();
            }
            if("com.dranevia.tamilcalendar.ACTION_CALL_INHOUSE_ADS_TRACKING".equals(intent.getAction())) {
                try{
                    String promoData = intent.getStringExtra("promoData");
                    JSONObject promoJson = new JSONObject(promoData);
                    // getString throws when canTrack or analyticsValue is missing, and the inner
                    // catch then skips the report; only a canTrack of "Y", in either case, sends
                    // it.
                    String canTrackStr = promoJson.getString("canTrack");
                    String aValueStr = promoJson.getString("analyticsValue");
                    if(canTrackStr.equalsIgnoreCase("Y")) {
                        sendInHouseTracking(aValueStr);
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void requestAdsSettings() {
        String url = new UrlProvider(this).getUrlForKey("OTC") + "/apps/api/otc_custom_ads.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> saveCustomAds(response),
                error -> onAdsSettingsError(error
                )){

            @Override
            protected Map getParams() {
                Map params = new HashMap();
                UserInfoProvider userInfo = new UserInfoProvider(OtcAdsService.this);
                String appInfo = userInfo.getAppInfoJson();
                String userDetails = userInfo.getUserInfoJson();
                params.put("appDetails",appInfo);
                params.put("userDetails",userDetails);
                return params;
            }
        };
        VolleyManager.getInstance(this)
                .addRequestWithTag(stringRequest, "OTC_CUSTOM_ADS_SETTINGS");
    }

    private void saveCustomAds(String response) {
        // A null or blank response leaves the stored settings unchanged.
        if(response!=null && !response.trim().isEmpty()) {
            try {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                // The raw response is saved before parsing, so it is kept even when it is not
                // valid JSON and the version step fails.
                preferences.edit().putString("OTC_CUSTOM_ADS", response).apply();
                JSONObject adsJson = new JSONObject(response);
                // optString does not throw on a missing key, so a version value is saved even when
                // the JSON lacks it.
                String customAdsVersion =  adsJson.optString("CUSTOM_ADS_VERSION");
                preferences.edit().putString("LAST_CUSTOM_ADS_VERSION", customAdsVersion).apply();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private static void onAdsSettingsError(VolleyError error) {
    }

    private static void onTrackingSuccess(String response) {
    }
    private static void onTrackingError(VolleyError error) {
    }

    private void sendInHouseTracking(String aValue) {
        String url = new UrlProvider(this).getUrlForKey("OTC") + "/apps/api/otc_ads_tracking.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                response -> onTrackingSuccess(response),
                error -> onTrackingError(error
                )){

            @Override
            protected Map getParams() {
                Map params = new HashMap();
                UserInfoProvider userInfo = new UserInfoProvider(OtcAdsService.this);
                String appInfo = userInfo.getAppInfoJson();
                String userDetails = userInfo.getUserInfoJson();
                params.put("appDetails",appInfo);
                params.put("userDetails",userDetails);
                // The tracking value goes in the aValue field, alongside the same details the
                // settings request sends.
                params.put("aValue",aValue);
                return params;
            }
        };
        VolleyManager.getInstance(this)
                .addRequestWithTag(stringRequest, "OTC_IN_HOUSE_ADS_TRACKING");
    }
}
