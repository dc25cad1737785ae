/*
 * WorkManager worker that, depending on names in its input data, fetches app settings from the
 * server, runs DataSyncTask, or both in the same run. The settings path opens two
 * SharedPreferences files in initAndRequest, marks a request as sent and queues a Volley POST. The
 * response handler copies parts of the returned JSON into preferences and clears the sent marker;
 * the error handler also clears it. doWork returns once the request is queued, not when it
 * completes, and any exception is only printed.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.VolleyManager;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarServiceWorker extends Worker {
    private final Context context;
    /**
     * Both preference fields stay null until initAndRequest runs; requestAppSettings and the two
     * response handlers dereference them.
     */
    SharedPreferences gcmPrefs;
    SharedPreferences appPrefs;

    public CalendarServiceWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    /**
     * The stored token is read into a final local (empty string if absent) so the anonymous
     * request's getParams can send it later. The sent marker is set to Y before queuing, and only
     * the callbacks set it back to N.
     */
    private void requestAppSettings() {
        //Create a Request
        final String defaultRegId = gcmPrefs.getString("TOKEN_NEW", "");
        //Mark the request as sent
        appPrefs.edit().putString("APP_SETTINGS_REQUEST_SENT", "Y").apply();

        // The base URL comes from UrlProvider for the key OTC, and the settings API path is
        // appended to it.
        String url = new UrlProvider(context).resolveUrl("OTC") +
                "/apps/api/get_app_settings.php";
        // Volley delivers the success and error callbacks asynchronously, so these handlers may
        // run after doWork has already returned.
        StringRequest requestObject = new StringRequest(
                Request.Method.POST,
                url, response -> handleAppSettingsResponse(response), this::handleAppSettingsError) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the app and user JSON
                // are read at send time rather than when the request is constructed.
                Map<String, String> map = new HashMap<>();
                // This local UserInfoProvider shadows the appPrefs preferences field inside
                // getParams only.
                UserInfoProvider appPrefs = new UserInfoProvider(context);
                map.put("appDetails", appPrefs.getAppInfoJson());
                map.put("userDetails", appPrefs.getUserInfoJson());
                map.put("appRegId", defaultRegId);
                return map;
            }
        };
        //Add Request to the Queue
        VolleyManager.getInstance(context).addRequestWithTag(requestObject, "OTC_APP_SETTINGS");

    }

    private void initAndRequest() {
        gcmPrefs = context.getSharedPreferences("com.dranevia.otc.gcm", Context.MODE_PRIVATE);
        appPrefs = context.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        requestAppSettings();
    }

    /**
     * A null or empty response returns without writing anything, so the sent marker stays at Y.
     * Only a fully parsed body reaches the reset to N.
     */
    private void handleAppSettingsResponse(String response) {
        String jsonBody;
        if (response == null)
            return;
        if (!response.isEmpty()) {
            jsonBody = response;
            try {
                // Each get call throws JSONException when its key is missing, which skips every
                // write after that point. Writes already applied stay; for example, if modules
                // lacks isNew, the popup and share values are already saved.
                JSONObject jsonObject = new JSONObject(jsonBody);
                JSONObject popup_settings = jsonObject.getJSONObject("popup_config");
                JSONObject app_settings = jsonObject.getJSONObject("app_config");
                JSONObject adSettings = jsonObject.getJSONObject("ad_config");
                JSONObject moduleJson = jsonObject.getJSONObject("modules");
                JSONObject classical_images_settings = jsonObject.getJSONObject("dash_classic");
                String showShare;
                String canShow;
                String adData = "";
                showShare = app_settings.getString("canShowSharePopUp");
                canShow = popup_settings.getString("canShow");
                int pop_id = popup_settings.getInt("popupId");
                JSONObject jsonAdData = adSettings.getJSONObject("app");
                adData = jsonAdData.toString();
                String nativeAdData = adSettings.getJSONObject("ntv").toString();
                appPrefs.edit().putString("CAN_SHOW_POPUP", canShow).apply();
                appPrefs.edit().putInt("POPUP_ID", pop_id).apply();
                appPrefs.edit().putString("SHARE_POPUP", showShare).apply();
                appPrefs.edit().putString("MODULE_DISPLAY",
                        moduleJson.getJSONObject("canLoad").toString()).apply();
                appPrefs.edit().putString("ISNEW",
                        moduleJson.getJSONObject("isNew").toString()).apply();
                // The app ad settings and the native ad settings are written together, and only
                // when the app ad object produced non-empty text.
                if (!adData.equals("")) {
                    appPrefs.edit().putString("APPADSETTINGS", adData).apply();
                    appPrefs.edit().putString("NATIVE_ADSETTINGS", nativeAdData).apply();
                }
                SharedPreferences defSharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

                // Copies the stored OTC_APP_SETTINGS int, or 1 when it is absent, into
                // LAST_OTC_APP_SETTINGS in the default preferences.
                int oldSettingsHash = defSharedPrefs.getInt("OTC_APP_SETTINGS", 1);
                defSharedPrefs.edit().putString("CLASSICAL_IMAGES", classical_images_settings.toString()).apply();

                defSharedPrefs.edit().putInt("LAST_OTC_APP_SETTINGS", oldSettingsHash).apply();
                // Resetting the marker to N only after all writes means N follows either a full
                // successful parse or an error callback.
                appPrefs.edit().putString("APP_SETTINGS_REQUEST_SENT", "N").apply();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private void handleAppSettingsError(VolleyError error) {
        // On any network or server error the marker returns to N, the same as on a successful
        // parse.
        appPrefs.edit().putString("APP_SETTINGS_REQUEST_SENT", "N").apply();
    }


    @NotNull
    @Override
    public Result doWork() {
        try {
            // The two input keys are checked independently and compared ignoring case, so work
            // scheduled with both names runs both paths.
            String name = getInputData().getString("uniqueWorkNameForSettings");
            if (name != null) {
                if (name.equalsIgnoreCase("com.dranevia.tamilcalendar.calendar_service_worker")) {
                    initAndRequest();
                }
            }
            String nameNotification = getInputData().getString("uniqueWorkNameForNotification");
            if (nameNotification != null) {
                if (nameNotification.equalsIgnoreCase("com.dranevia.tamilcalendar.calendar_notification_worker")) {
                    // DataSyncTask is initialized twice in a row, first with the application
                    // context and then with the worker's own context.
                    DataSyncTask calendarNotification = new DataSyncTask(context.getApplicationContext());
                    calendarNotification.initialize();
                    DataSyncTask calendarNotificationOlder = new DataSyncTask(context);
                    calendarNotificationOlder.initialize();
                }
            }

        } catch (Exception e) {
            // Exceptions from either path are printed and swallowed here.
            try {
                e.printStackTrace();
            }catch (Exception e2) {
                e2.printStackTrace();
            }

        }
        // Success is returned in every case, so WorkManager does not retry this work even when a
        // step failed.
        return Result.success();

    }
}
