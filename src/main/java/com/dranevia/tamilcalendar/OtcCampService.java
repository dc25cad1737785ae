/*
 * JobIntentService that handles only the campaign tracking action, ignoring any other intent. It
 * posts app details, user details and the stored OTC referer to a tracking endpoint through the
 * shared Volley queue. The request is fire-and-forget: both callbacks are empty, so no result is
 * kept or retried.
 */
package com.dranevia.tamilcalendar;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.VolleyManager;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class OtcCampService extends JobIntentService {

    /**
     * Posts the OTC campaign tracking details in the background
     */
    private void sendCampaignTracking() {
        // The URL is the OTC base from UrlProvider plus the campaign tracker path.
        String url = new UrlProvider(this).resolveUrl("OTC") +
                "/apps/api/otc_campaign_tracker.php";
        StringRequest requestObject = new StringRequest(
                Request.Method.POST,
                url, response -> onTrackingResponse(response), OtcCampService::onTrackingError) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so these values are read from a
                // UserInfoProvider bound to this service at send time.
                Map<String, String> map = new HashMap<>();
                UserInfoProvider appPrefs = new UserInfoProvider(OtcCampService.this);
                map.put("appDetails", appPrefs.getAppInfoJson());
                map.put("userDetails", appPrefs.getUserInfoJson());
                map.put("otcReferer", appPrefs.getOtcReferer());
                return map;
            }
        };
        // onHandleWork returns once the request is queued. The service may stop before the
        // response arrives, and nothing is lost because both callbacks are empty.
        VolleyManager.getInstance(this).addRequestWithTag(requestObject, "OTC_CAMPAIGN_TRACKING");
    }

    private static void onTrackingResponse(String response) {
        // Intentionally empty - tracking response doesn't need action
    }

    private static void onTrackingError(VolleyError error) {
        // Intentionally empty - tracking errors are ignored
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            String action = intent.getAction();
            // Putting the constant first makes a null action fall through without an exception.
            if ("com.dranevia.tamilcalendar.ACTION_CAMPAIGN_TRACKING".equals(action)) {
                sendCampaignTracking();
            }
        } catch (Exception e) {
            // Any exception is printed and dropped, so a failure is not raised out of
            // onHandleWork.
            e.printStackTrace();
        }
    }
}
