// Stands in for the OTC server's dashboard slider endpoint (/apps_v1/api/get_dashboard_slider.php) that DashboardFragment, ModernGridFragment and OtcSliderImageFrag call.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * POST appDetails, userDetails, purchaseDetails (JSON texts), and from OtcSliderImageFrag also
 * referral and cacheTag. Answers {cacheTag, apiKey{places_api_key, youtube_api_key}, sliderData[
 * {tm{image,title,isAnimate}, en{..}, promoData{actionType, data{value, canTrack, analyticsValue}},
 * sliderAnalytics{value, canTrack}}]} from data/dashboard/slider.json.
 */
public final class DashboardHandler {
    private DashboardHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps_v1/api/get_dashboard_slider.php", r -> slider(server, r));
    }

    static String slider(StubServer server, StubRequest r) throws Exception {
        JSONObject data = StubData.copy("dashboard/slider");
        JSONObject user = r.jsonParam("userDetails");
        boolean paid = "Y".equalsIgnoreCase(user.optString("isPremium"))
                || "Y".equalsIgnoreCase(user.optString("premiumSubsStatus"))
                || "Y".equalsIgnoreCase(user.optString("isPurchasedUser"))
                || !r.param("purchaseDetails").replaceAll("[\\s\\[\\]{}]", "").isEmpty();
        JSONArray all = data.getJSONArray("sliderData");
        JSONArray out = new JSONArray();
        // The app keeps the cards it has when the list is empty, so a client that sends the
        // current cacheTag gets no cards; cards meant for unpaid users only are left out for paid ones.
        if (!data.optString("cacheTag").equals(r.param("cacheTag"))) {
            for (int i = 0; i < all.length(); i++) {
                JSONObject card = all.getJSONObject(i);
                if (paid && "Y".equalsIgnoreCase(card.optString("unpaidOnly"))) continue;
                card.remove("unpaidOnly");
                out.put(card);
            }
        }
        data.put("sliderData", out);
        return data.toString().replace("{base}", server.url());
    }
}
