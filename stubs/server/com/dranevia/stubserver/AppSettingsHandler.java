// Stands in for the OTC server's app settings endpoint (/apps/api/get_app_settings.php) that CalendarService and CalendarServiceWorker call.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * POST appDetails, userDetails (JSON texts) and appRegId (push token). Stores the device's
 * registration (data/settings/registrations.json, kept in memory) and answers {popup_config{canShow,
 * popupId}, app_config{canShowSharePopUp}, ad_config{app{B, APPEXIT, NFS, CFS, MRP ...}, ntv{DAY{value,
 * nw}, MONTH{..}}}, modules{canLoad{}, isNew{}}, dash_classic{}} from data/settings/app_settings.json;
 * for a premium user every ad value is off.
 */
public final class AppSettingsHandler {
    private AppSettingsHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/get_app_settings.php", AppSettingsHandler::settings);
    }

    static String settings(StubRequest r) throws Exception {
        JSONObject app = r.jsonParam("appDetails");
        JSONObject user = r.jsonParam("userDetails");
        String regId = r.param("appRegId");
        JSONArray regs = StubData.array("settings/registrations");
        synchronized (regs) {
            String device = app.optString("deviceId");
            JSONObject reg = null;
            for (int i = 0; i < regs.length(); i++) {
                if (regs.getJSONObject(i).optString("deviceId").equals(device)) reg = regs.getJSONObject(i);
            }
            if (reg == null) {
                reg = new JSONObject().put("deviceId", device);
                regs.put(reg);
            }
            reg.put("appRegId", regId).put("appVersion", app.optString("appVersion")).put("lang", app.optString("lang"));
        }

        JSONObject settings = StubData.copy("settings/app_settings");
        boolean premium = "Y".equalsIgnoreCase(user.optString("isPremium"))
                || "Y".equalsIgnoreCase(user.optString("premiumSubsStatus"));
        if (premium) {
            JSONObject ads = settings.getJSONObject("ad_config");
            JSONObject appAds = ads.getJSONObject("app");
            for (Iterator<String> it = appAds.keys(); it.hasNext(); ) {
                String k = it.next();
                // "1-5" style values keep their second part (a delay), the switch goes to 0
                String v = appAds.getString(k);
                appAds.put(k, v.contains("-") ? "0" + v.substring(v.indexOf('-')) : "0");
            }
            JSONObject ntv = ads.getJSONObject("ntv");
            for (Iterator<String> it = ntv.keys(); it.hasNext(); ) {
                ntv.getJSONObject(it.next()).put("value", 0);
            }
        }
        return settings.toString();
    }
}
