/*
 * Runs a background job that posts the app and user details, the stored PLAYER_ID and
 * INTERESTED_TOPICS to a profile endpoint, then records in CAN_POST_USER_SETTINGS whether settings
 * may still be posted. enqueue hands work to JobIntentService, onHandleWork calls
 * fetchUserProfile, and the Volley callbacks write the flag later, after the job has already
 * returned. A status of "S" in any letter case sets the flag false; any other status, unparsable
 * JSON, a missing status field or a network error sets it true.
 */
package com.dranevia.tamilcalendar.interested;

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

public class InterestedIntentService extends JobIntentService {

    /**
     * JobIntentService expects one fixed job id per service class, so every enqueued intent reuses
     * this value.
     */
    static int jobId = 555;
    static Context serviceContext;

    /**
     * Failures from enqueueWork are printed and swallowed, so the caller carries on and that piece
     * of work is simply not queued.
     */
    public static void enqueue(Context context, Intent work) {
        try {
            serviceContext = context.getApplicationContext();
            JobIntentService.enqueueWork(context, InterestedIntentService.class, jobId, work);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void parseUserStatus(SharedPreferences preferences, String s) {
        // A null response body leaves the stored flag as it was.
        if (s != null) {
            try {
                JSONObject jsonObject = new JSONObject(s);
                String status = jsonObject.getString("status");
                if (status.equalsIgnoreCase("S")) {
                    preferences.edit().putBoolean("CAN_POST_USER_SETTINGS", false).apply();
                } else {
                    preferences.edit().putBoolean("CAN_POST_USER_SETTINGS", true).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
                preferences.edit().putBoolean("CAN_POST_USER_SETTINGS", true).apply();
            }
        }
    }

    private static void onProfileError(SharedPreferences preferences, VolleyError error) {
        preferences.edit().putBoolean("CAN_POST_USER_SETTINGS", true).apply();
    }

    public void fetchUserProfile() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(InterestedIntentService.this);
        UrlProvider urlProvider = new UrlProvider(InterestedIntentService.this);
        // The fixed path is appended to whatever base the provider returns for the key OTC.
        String url = urlProvider.getUrlForKey("OTC") + "/apps/api/get_user_profile.php";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                s -> {
                    parseUserStatus(preferences, s);
                }, volleyError -> {
            onProfileError(preferences, volleyError);
        }) {

            @Override
            protected Map getParams() {
                SharedPreferences preference = PreferenceManager
                        .getDefaultSharedPreferences(InterestedIntentService.this);
                Map<String, String> map = new HashMap<>();
                UserInfoProvider uInfo = new UserInfoProvider(InterestedIntentService.this);
                map.put("appDetails", uInfo.getAppInfoJson());
                map.put("userDetails", uInfo.getUserInfoJson());
                map.put("ospId", preference.getString("PLAYER_ID", ""));
                map.put("topics", preferences.getString("INTERESTED_TOPICS", ""));
                return map;
            }
        };

        VolleyManager.getInstance(InterestedIntentService.this).addRequest(request);

    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            fetchUserProfile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
