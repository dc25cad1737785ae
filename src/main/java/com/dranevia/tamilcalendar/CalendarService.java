/*
 * Background job worker that handles two intent actions queued through enqueue. One action runs a
 * data sync and schedules the next hourly alarm; the other posts a settings request with Volley
 * and writes the parsed reply into shared preferences. APP_SETTINGS_REQUEST_SENT is set to Y
 * before that request and reset to N after a successful parse or a network error.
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
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarService extends JobIntentService {
    /**
     * Context from the latest enqueue call. onHandleWork uses it for the alarm scheduler and falls
     * back to the application context when it is null.
     */
    static Context appContext;
    /**
     * Null until initAndRequestSettings assigns both fields, which must happen before
     * requestAppSettings or its callbacks run.
     */
    SharedPreferences gcmPrefs;
    SharedPreferences settingsPrefs;

    private void requestAppSettings() {
        final String token = this.gcmPrefs.getString("TOKEN_NEW", "");
        this.settingsPrefs.edit().putString("APP_SETTINGS_REQUEST_SENT", "Y").apply();
        String urlForKey = new UrlProvider(this).getUrlForKey("OTC");
        // A POST request, so the map from getParams is sent as the form body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlForKey + "/apps/api/get_app_settings.php",
                response -> parseAppSettings(response),
                volleyError -> onSettingsError(volleyError)) {
            @Override
            protected Map getParams() {
                // Volley calls this when it builds the form body, so the token captured above and
                // freshly built app and user JSON are sent at that point.
                HashMap params = new HashMap();
                UserInfoProvider userInfoProvider = new UserInfoProvider(CalendarService.this);
                params.put("appDetails", userInfoProvider.getAppInfoJson());
                params.put("userDetails", userInfoProvider.getUserInfoJson());
                params.put("appRegId", token);
                return params;
            }
        };
        VolleyManager.getInstance(this).addRequestWithTag(stringRequest, "OTC_APP_SETTINGS");
    }

    private void initAndRequestSettings() {
        this.gcmPrefs = getSharedPreferences("com.dranevia.otc.gcm", MODE_PRIVATE);
        this.settingsPrefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE);
        requestAppSettings();
    }

    /**
     * Uses the fixed job id 200 for this class. Exceptions are printed and swallowed, and
     * appContext is stored even when enqueueing fails.
     */
    public static void enqueue(Context context, Intent intent) {
        try {
            appContext = context;
            JobIntentService.enqueueWork(context, CalendarService.class, 200, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null or empty replies return early and leave the flag at Y. A missing top-level object or
     * field read before the writes throws JSONException with nothing written. canLoad and isNew
     * are read during the writes, so if one of them is missing, the keys written before it stay
     * updated. In every failure case the flag stays at Y.
     */
    private void parseAppSettings(String response) {
        if (response == null || response.isEmpty()) {
            return;
        }
        try {
            JSONObject root = new JSONObject(response);
            JSONObject popupConfig = root.getJSONObject("popup_config");
            JSONObject appConfig = root.getJSONObject("app_config");
            JSONObject adConfig = root.getJSONObject("ad_config");
            JSONObject modules = root.getJSONObject("modules");
            // The value is unused; this call only makes the parse fail when dash_classic is
            // absent.
            root.getJSONObject("dash_classic");
            String sharePopup = appConfig.getString("canShowSharePopUp");
            String canShow = popupConfig.getString("canShow");
            int popupId = popupConfig.getInt("popupId");
            String appAdSettings = adConfig.getJSONObject("app").toString();
            String nativeAdSettings = adConfig.getJSONObject("ntv").toString();
            this.settingsPrefs.edit().putString("CAN_SHOW_POPUP", canShow).apply();
            this.settingsPrefs.edit().putInt("POPUP_ID", popupId).apply();
            this.settingsPrefs.edit().putString("SHARE_POPUP", sharePopup).apply();
            this.settingsPrefs.edit().putString("MODULE_DISPLAY", modules.getJSONObject("canLoad").toString()).apply();
            this.settingsPrefs.edit().putString("ISNEW", modules.getJSONObject("isNew").toString()).apply();
            if (!appAdSettings.equals("")) {
                this.settingsPrefs.edit().putString("APPADSETTINGS", appAdSettings).apply();
                this.settingsPrefs.edit().putString("NATIVE_ADSETTINGS", nativeAdSettings).apply();
            }
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // Copies OTC_APP_SETTINGS, default 1, into LAST_OTC_APP_SETTINGS, so both keys hold
            // the same number after a successful parse.
            int settingsVersion = defaultSharedPreferences.getInt("OTC_APP_SETTINGS", 1);
            defaultSharedPreferences.edit().putInt("LAST_OTC_APP_SETTINGS", settingsVersion).apply();
            this.settingsPrefs.edit().putString("APP_SETTINGS_REQUEST_SENT", "N").apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only clears the flag; settings stored earlier are kept.
     */
    private void onSettingsError(VolleyError volleyError) {
        this.settingsPrefs.edit().putString("APP_SETTINGS_REQUEST_SENT", "N").apply();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            if ("com.dranevia.tamilcalendar.ACTION_START_SERVICE".equals(intent.getAction())) {
                new DataSyncTask(getApplicationContext()).initialize();
                new AlarmScheduler(appContext != null ? appContext : getApplicationContext()).scheduleNextHourAlarm();
                stopSelf();
            } else if ("com.dranevia.tamilcalendar.ACTION_GET_APP_BASIC_SETTINGS".equals(intent.getAction())) {
                initAndRequestSettings();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
