// Stands in for the OTC in-house ads endpoints that OtcAdsService and OtcCampService call (/apps/api/otc_custom_ads.php, otc_ads_tracking.php, otc_campaign_tracker.php).
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * otc_custom_ads.php: the in-house ads (data/ads/custom_ads.json) with their CUSTOM_ADS_VERSION.
 * otc_ads_tracking.php: POST aValue + appDetails; stores the hit (data/ads/tracking.json, in memory)
 * and answers the number of hits stored for that aValue. otc_campaign_tracker.php: POST otcReferer +
 * appDetails; stores the device's referrer (data/ads/campaigns.json).
 */
public final class AdTrackingHandler {
    private AdTrackingHandler() {
    }

    public static void register(StubServer server) {
        server.route("/apps/api/otc_custom_ads.php", r -> StubData.copy("ads/custom_ads").toString());
        server.route("/apps/api/otc_ads_tracking.php", AdTrackingHandler::track);
        server.route("/apps/api/otc_campaign_tracker.php", AdTrackingHandler::campaign);
    }

    static String track(StubRequest r) throws Exception {
        String aValue = r.param("aValue");
        JSONArray hits = StubData.array("ads/tracking");
        synchronized (hits) {
            hits.put(new JSONObject().put("deviceId", r.jsonParam("appDetails").optString("deviceId")).put("aValue", aValue));
            return new JSONObject().put("status", "success")
                    .put("count", StubData.where(hits, "aValue", aValue).length()).toString();
        }
    }

    static String campaign(StubRequest r) throws Exception {
        JSONArray campaigns = StubData.array("ads/campaigns");
        synchronized (campaigns) {
            campaigns.put(new JSONObject().put("deviceId", r.jsonParam("appDetails").optString("deviceId"))
                    .put("otcReferer", r.param("otcReferer")));
        }
        return new JSONObject().put("status", "success").toString();
    }
}
