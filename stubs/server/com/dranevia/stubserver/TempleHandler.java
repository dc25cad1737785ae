// Stands in for the OTC temple guide endpoints that otc_temples/TempleDashboard, ListFragment and TempleCategoryFragment call (/apps_v1/api/get_temple_setting.php, get_temple_list.php, get_temple_category.php).
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * get_temple_setting.php (appDetails, userDetails, purchaseDetails): the dashboard configuration
 * (data/temples/settings.json: adSettings, header, clear, share, tabNames).
 * get_temple_list.php (tabCode, startIndex): the temples (data/temples/temples.json) of that tab
 * (their tabCode) or category (their catCode), PAGE at a time from startIndex, as
 * {status, data{loadMore "Y"/"N", endIndex, list[]}}.
 * get_temple_category.php (tabCode): the tab's categories (data/temples/categories.json) as
 * {status, data{list[{title, totalCntText, catCode, imgUrl, pageSetting}]}}, totalCntText counting
 * the category's temples.
 */
public final class TempleHandler {
    static final int PAGE = 3;

    private TempleHandler() {
    }

    public static void register(StubServer server) {
        server.route("/apps_v1/api/get_temple_setting.php", r -> StubData.copy("temples/settings").toString());
        server.route("/apps_v1/api/get_temple_list.php", TempleHandler::list);
        server.route("/apps_v1/api/get_temple_category.php", TempleHandler::categories);
    }

    static JSONArray ofCode(String code) throws Exception {
        JSONArray all = StubData.array("temples/temples");
        JSONArray out = StubData.where(all, "tabCode", code);
        return out.length() > 0 ? out : StubData.where(all, "catCode", code);
    }

    static String list(StubRequest r) throws Exception {
        String code = r.param("tabCode", "");
        JSONArray found = code.isEmpty() ? new JSONArray() : ofCode(code);
        int start = r.intParam("startIndex", 0);
        JSONArray list = StubData.page(found, start, PAGE);
        int end = start + list.length();
        JSONObject data = new JSONObject().put("loadMore", end < found.length() ? "Y" : "N")
                .put("endIndex", end).put("list", list);
        return new JSONObject().put("status", "success").put("data", data).toString();
    }

    static String categories(StubRequest r) throws Exception {
        JSONArray cats = StubData.where(StubData.array("temples/categories"), "tabCode", r.param("tabCode", "-"));
        JSONArray list = new JSONArray();
        for (int i = 0; i < cats.length(); i++) {
            JSONObject c = new JSONObject(cats.getJSONObject(i).toString());
            c.put("totalCntText", StubData.where(StubData.array("temples/temples"), "catCode", c.getString("catCode")).length() + " temples");
            list.put(c);
        }
        return new JSONObject().put("status", "success").put("data", new JSONObject().put("list", list)).toString();
    }
}
