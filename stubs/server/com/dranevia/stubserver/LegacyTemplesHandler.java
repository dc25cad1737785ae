// Stands in for the OTC server's legacy temple lists (/apps/api/get_thirukovils.php and the temple page) that temples/TempleDashboardList and TempleCategoryDashboardList call.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * get_thirukovils: POST catCode ("0" = every temple, with the category tab), startIndex, appDetails,
 * userDetails → {data{header{imgUrl, action[, title of the category]}, latest{list, endIndex,
 * loadMore}, popular{...}[, category{list[categories with rsCount]}, adSettings{"0" and the app's
 * version: "0-0-0-0"}, share{textShare}]}}: the temples of data/temples/thirukovils.json, newest
 * first and most viewed first, PAGE_SIZE from startIndex. /apps/pages/thirukovil.php?code= answers
 * a temple's page.
 */
public final class LegacyTemplesHandler {
    static final int PAGE_SIZE = 10;

    private LegacyTemplesHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/get_thirukovils.php", r -> thirukovils(server, r));
        server.route("/apps/pages/thirukovil.php", LegacyTemplesHandler::page);
    }

    private static JSONObject list(StubServer server, List<JSONObject> temples, int start) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject t : temples) {
            rows.put(new JSONObject().put("isAd", "N").put("templeName", t.getString("templeName"))
                    .put("location", t.getString("location")).put("info", t.getJSONObject("info").toString())
                    .put("webUrl", server.url() + "/apps/pages/thirukovil.php?code=" + t.getString("code"))
                    .put("t_img", "{base}/files/slider_3.png").put("textViews", t.getString("textViews")));
        }
        JSONArray p = StubData.page(rows, start, PAGE_SIZE);
        return new JSONObject().put("list", p).put("endIndex", start + p.length())
                .put("loadMore", start + p.length() < rows.length() ? "Y" : "N");
    }

    static String thirukovils(StubServer server, StubRequest r) throws Exception {
        String cat = r.param("catCode", "0");
        boolean all = cat.isEmpty() || cat.equals("0");
        JSONArray temples = StubData.array("temples/thirukovils");
        List<JSONObject> chosen = new ArrayList<>();
        for (int i = 0; i < temples.length(); i++) {
            if (all || temples.getJSONObject(i).getString("catCode").equals(cat)) chosen.add(temples.getJSONObject(i));
        }
        int start = Math.max(0, r.intParam("startIndex", 0));
        List<JSONObject> latest = new ArrayList<>(chosen);
        latest.sort(Comparator.comparing((JSONObject t) -> t.optString("pDate")).reversed());
        List<JSONObject> popular = new ArrayList<>(chosen);
        popular.sort(Comparator.comparingInt((JSONObject t) -> Integer.parseInt(t.optString("textViews", "0"))).reversed());

        JSONArray cats = StubData.array("temples/thirukovil_categories");
        JSONObject header = new JSONObject().put("imgUrl", "{base}/files/slider_2.png")
                .put("action", new JSONObject().put("actionType", "N0").put("data", "{}"));
        JSONObject data = new JSONObject().put("latest", list(server, latest, start)).put("popular", list(server, popular, start));
        if (all) {
            JSONArray catList = new JSONArray();
            for (int i = 0; i < cats.length(); i++) {
                JSONObject c = new JSONObject(cats.getJSONObject(i).toString());
                c.put("rsCount", String.valueOf(StubData.where(temples, "catCode", c.getString("catCode")).length()));
                catList.put(c);
            }
            JSONObject adSettings = new JSONObject().put("0", "0-0-0-0");
            String version = r.jsonParam("appDetails").optString("appVersion");
            if (!version.isEmpty()) adSettings.put(version, "0-0-0-0");
            data.put("category", new JSONObject().put("list", catList)).put("adSettings", adSettings)
                    .put("share", new JSONObject().put("textShare", "N"));
        } else {
            JSONObject c = StubData.where(cats, "catCode", cat).optJSONObject(0);
            header.put("title", c == null ? "" : c.getString("title"));
        }
        data.put("header", header);
        return new JSONObject().put("data", data).toString().replace("{base}", server.url());
    }

    static String page(StubRequest r) throws Exception {
        JSONObject t = StubData.where(StubData.array("temples/thirukovils"), "code", r.param("code")).optJSONObject(0);
        r.contentType = "text/html; charset=utf-8";
        if (t == null) {
            r.status = 404;
            return "<html><body>not found</body></html>";
        }
        return "<html><head><meta charset=\"utf-8\"></head><body><h2>" + t.getString("templeName") + "</h2><p>"
                + t.getString("location") + "</p></body></html>";
    }
}
