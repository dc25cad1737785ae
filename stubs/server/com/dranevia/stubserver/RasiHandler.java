// Stands in for the RASI server's rasipalan endpoints (/apps/api/get_rasi_settings.php, /apps/api/get_rasidetails.php) that rasipalan/RasiActivity and RasiDetailFragment call.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * get_rasi_settings: POST appDetails, userDetails → {sectionSettings{share, tabs[{name, code,
 * analyticsValue}]}, RASI_CLEAR_DATA_VERSION, RASI_DATA_VERSION{D, M, Y}} (data/rasi/settings.json).
 * get_rasidetails: POST appDetails, userDetails, selectedRasi (0-11), code (a tab code) → the same
 * settings plus data[{rasiIndex, code, version, content, shareText}]: the palan of that rasi and
 * period at the current version from data/rasi/palan.json (empty when there is none).
 */
public final class RasiHandler {
    private RasiHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/get_rasi_settings.php", r -> StubData.copy("rasi/settings").toString());
        server.route("/apps/api/get_rasidetails.php", RasiHandler::details);
    }

    static String details(StubRequest r) throws Exception {
        JSONObject answer = StubData.copy("rasi/settings");
        int rasi = r.intParam("selectedRasi", -1);
        String code = r.param("code");
        int version = answer.getJSONObject("RASI_DATA_VERSION").optInt(code, -1);
        JSONArray all = StubData.array("rasi/palan");
        JSONArray data = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (p.getInt("rasiIndex") == rasi && p.getString("code").equals(code) && p.getInt("version") == version) {
                data.put(p);
            }
        }
        return answer.put("data", data).toString();
    }
}
