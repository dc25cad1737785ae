// Stands in for the OTC server's /apps/api/connect_classifieds_server.php and the classifieds server's api (get_basic_settings.php, get_classifieds.php, user_registration.php) that classifieds/ClassifiedsActivity, ClassifiedsListing and ClassifiedsRegistration call.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * connect_classifieds_server: GET → {url{baseurl: this server + /classifieds}, settings{citydatalifespan}}.
 * get_basic_settings: POST cityId (0 = none), cityListRequest, locationListRequest ("Y"/"N") →
 * {clCategories[{code, name, analyticsText, tImg}], clCategoriesFilter{AST[{name}]}, city{data[{refid,
 * name, weight}] (only when asked), selected{name, refid} (cityId's city, else the first)},
 * location{data[the selected city's locations] (only when asked)}}.
 * get_classifieds: POST classifiedslisting = JSON {catCode, cityId, locationId (0 = any), startIndex,
 * filterText ("" or "ALL" = any), noRecordsViewAdded, recentViewed} → {data[10 rows from startIndex: row_type,
 * refid, ref_code, name, city, location, image_url, short_notes, popup], endIndex, loadMore,
 * noRecordsViewAdded}; when nothing matches, one "D" row says so (once: noRecordsViewAdded "Y").
 * user_registration: POST classifiedsregistration = JSON {name, email, phone, company, address,
 * profession} → stored in data/classifieds/registrations.json; answers {status:"S", id}.
 */
public final class ClassifiedsHandler {
    static final int PAGE_SIZE = 10;

    private ClassifiedsHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/connect_classifieds_server.php", r -> connect(server));
        server.route("/classifieds/api/get_basic_settings.php", r -> settings(server, r));
        server.route("/classifieds/api/get_classifieds.php", r -> listings(server, r));
        server.route("/classifieds/api/user_registration.php", ClassifiedsHandler::register);
    }

    static String connect(StubServer server) throws Exception {
        JSONObject s = StubData.object("classifieds/settings");
        return new JSONObject().put("url", new JSONObject().put("baseurl", server.url() + "/classifieds"))
                .put("settings", new JSONObject().put("citydatalifespan", s.getLong("citydatalifespan"))).toString();
    }

    static String settings(StubServer server, StubRequest r) throws Exception {
        JSONObject s = StubData.copy("classifieds/settings");
        JSONArray cities = s.getJSONArray("cities");
        JSONObject selected = StubData.where(cities, "refid", String.valueOf(r.intParam("cityId", 0))).optJSONObject(0);
        if (selected == null) selected = cities.getJSONObject(0);
        JSONArray locations = StubData.where(s.getJSONArray("locations"), "cityId", selected.getString("refid"));
        JSONObject out = new JSONObject()
                .put("clCategories", s.getJSONArray("categories"))
                .put("clCategoriesFilter", new JSONObject().put("AST", s.getJSONArray("astroFilter")))
                .put("city", new JSONObject().put("data", "Y".equals(r.param("cityListRequest")) ? cities : new JSONArray())
                        .put("selected", new JSONObject().put("name", selected.getString("name")).put("refid", selected.getInt("refid"))))
                .put("location", new JSONObject().put("data", "Y".equals(r.param("locationListRequest")) ? locations : new JSONArray()));
        return out.toString().replace("{base}", server.url());
    }

    static String listings(StubServer server, StubRequest r) throws Exception {
        JSONObject q = r.jsonParam("classifiedslisting");
        JSONArray rows = StubData.where(StubData.array("classifieds/listings"), "catCode", q.optString("catCode"));
        rows = StubData.where(rows, "cityId", q.optString("cityId"));
        if (q.optInt("locationId") != 0) rows = StubData.where(rows, "locationId", q.optString("locationId"));
        if (!q.optString("filterText").equalsIgnoreCase("ALL")) rows = StubData.where(rows, "filter", q.optString("filterText"));
        int start = Math.max(0, q.optInt("startIndex"));
        JSONArray page = StubData.page(rows, start, PAGE_SIZE);
        String noRecords = q.optString("noRecordsViewAdded", "N");
        if (rows.length() == 0 && !noRecords.equals("Y")) {
            page.put(new JSONObject().put("row_type", "D").put("refid", "0").put("name", "No listings yet")
                    .put("city", "").put("location", "").put("image_url", "").put("short_notes", "").put("popup", "{}"));
            noRecords = "Y";
        }
        return new JSONObject().put("data", page).put("endIndex", start + Math.min(PAGE_SIZE, Math.max(0, rows.length() - start)))
                .put("loadMore", start + PAGE_SIZE < rows.length() ? "Y" : "N").put("noRecordsViewAdded", noRecords)
                .toString().replace("{base}", server.url());
    }

    static String register(StubRequest r) throws Exception {
        JSONObject form = r.jsonParam("classifiedsregistration");
        JSONArray all = StubData.array("classifieds/registrations");
        synchronized (all) {
            int id = StubData.nextId(all, "id");
            all.put(new JSONObject(form.toString()).put("id", id));
            return new JSONObject().put("status", "S").put("id", id).toString();
        }
    }
}
