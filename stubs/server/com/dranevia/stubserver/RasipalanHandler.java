// Stands in for the RASI server's rasipalan endpoints (/apps/api/get_rasi_settings.php, /apps/api/get_rasidetails.php) that RasiActivity and RasiDetailFragment call.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both answer {sectionSettings{tabs[{name, analyticsValue, code}], share}, RASI_CLEAR_DATA_VERSION,
 * RASI_DATA_VERSION{code: version}} from data/rasipalan/settings.json, tab names in the language of
 * appDetails.lang ("en" or Tamil). get_rasidetails.php (POST selectedRasi = the rasi's number 1..12, code)
 * adds data[{rasiIndex, code, version, content, shareText}]: the selected rasi's text for every
 * period of data/rasipalan/palan.json, in that language; an unknown rasi gives an empty data list.
 */
public final class RasipalanHandler {
    private RasipalanHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/get_rasi_settings.php", RasipalanHandler::settings);
        server.route("/apps/api/get_rasidetails.php", RasipalanHandler::details);
    }

    private static String lang(StubRequest r) throws Exception {
        String app = r.param("appDetails", "");
        String lang = app.isEmpty() ? "" : r.jsonParam("appDetails").optString("lang");
        return "en".equalsIgnoreCase(lang) ? "en" : "ta";
    }

    private static JSONObject header(String lang) throws Exception {
        JSONObject conf = StubData.copy("rasipalan/settings");
        JSONArray tabs = new JSONArray();
        JSONArray all = conf.getJSONArray("tabs");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            tabs.put(new JSONObject().put("name", t.getString(lang)).put("analyticsValue", t.getString("analyticsValue"))
                    .put("code", t.getString("code")));
        }
        return new JSONObject()
                .put("sectionSettings", new JSONObject().put("tabs", tabs).put("share", conf.getString("share")))
                .put("RASI_CLEAR_DATA_VERSION", conf.getInt("clearDataVersion"))
                .put("RASI_DATA_VERSION", conf.getJSONObject("versions"));
    }

    static String settings(StubRequest r) throws Exception {
        return header(lang(r)).toString();
    }

    static String details(StubRequest r) throws Exception {
        String lang = lang(r);
        JSONObject out = header(lang);
        JSONObject versions = out.getJSONObject("RASI_DATA_VERSION");
        JSONObject palan = StubData.object("rasipalan/palan").getJSONObject(lang);
        JSONArray names = StubData.object("rasipalan/palan").getJSONObject("names").getJSONArray(lang);
        int rasi = r.intParam("selectedRasi", -1);
        JSONArray data = new JSONArray();
        if (rasi >= 1 && rasi <= names.length()) {
            for (java.util.Iterator<String> it = palan.keys(); it.hasNext(); ) {
                String code = it.next();
                String text = palan.getJSONArray(code).getString(rasi - 1);
                String name = names.getString(rasi - 1);
                data.put(new JSONObject().put("rasiIndex", rasi).put("code", code).put("version", versions.optInt(code, 1))
                        .put("content", "<html><body><h3>" + name + "</h3><p>" + text + "</p></body></html>")
                        .put("shareText", name + ": " + text));
            }
        }
        return out.put("data", data).toString();
    }
}
