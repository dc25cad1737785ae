// Stands in for the OTC server's general article sections (/apps/api/get_eee_setting.php, /apps/api/get_eee_list.php and the article page) that general/GeneralListingDashBoard, GeneralListFragment and CategoryListFragment call.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * get_eee_setting: POST appDetails, userDetails, purchaseDetails → {share, adSettings{version{}},
 * tabNames[{name, code, type}]} (data/general/settings.json).
 * get_eee_list: POST tabType, tabCode, startIndex, appDetails, userDetails.
 * tabType LIST (tabCode LATEST or POPULAR) or L / P (tabCode = a catCode: its latest / most read):
 * {data{header, list[10 articles from startIndex], endIndex, loadMore}}; any other tabType: the
 * categories {data{header, list[{title, subTitle, author, rsCount (articles held), subText, catCode,
 * authorId, imgUrl}]}}. /apps/pages/eee_read.php?code= answers an article's page (its textUrl).
 */
public final class GeneralArticlesHandler {
    static final int PAGE_SIZE = 10;

    private GeneralArticlesHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/get_eee_setting.php", r -> StubData.copy("general/settings").toString());
        server.route("/apps/api/get_eee_list.php", r -> list(server, r));
        server.route("/apps/pages/eee_read.php", GeneralArticlesHandler::read);
    }

    static String list(StubServer server, StubRequest r) throws Exception {
        String type = r.param("tabType");
        String code = r.param("tabCode");
        JSONArray articles = StubData.array("general/articles");
        JSONArray categories = StubData.array("general/categories");
        JSONObject data = new JSONObject();
        if (type.equalsIgnoreCase("LIST") || type.equalsIgnoreCase("L") || type.equalsIgnoreCase("P")) {
            List<JSONObject> chosen = new ArrayList<>();
            boolean inCategory = !type.equalsIgnoreCase("LIST");
            for (int i = 0; i < articles.length(); i++) {
                JSONObject a = articles.getJSONObject(i);
                if (!inCategory || a.getString("catCode").equals(code)) chosen.add(a);
            }
            boolean popular = type.equalsIgnoreCase("P") || code.equalsIgnoreCase("POPULAR");
            chosen.sort(popular
                    ? Comparator.comparingInt((JSONObject a) -> Integer.parseInt(a.optString("textViews", "0"))).reversed()
                    : Comparator.comparing((JSONObject a) -> a.optString("pDate")).reversed());
            JSONArray sorted = new JSONArray();
            for (JSONObject a : chosen) {
                JSONObject row = new JSONObject(a.toString());
                row.remove("content");
                row.remove("pDate");
                row.put("textUrl", server.url() + "/apps/pages/eee_read.php?code=" + a.getString("code"));
                sorted.put(row);
            }
            int start = Math.max(0, r.intParam("startIndex", 0));
            JSONArray page = StubData.page(sorted, start, PAGE_SIZE);
            JSONObject header = new JSONObject();
            if (inCategory) {
                JSONObject cat = StubData.where(categories, "catCode", code).optJSONObject(0);
                if (cat != null) {
                    header.put("title", cat.getString("title")).put("imgUrl", cat.getString("imgUrl"))
                            .put("action", new JSONObject().put("actionType", "").put("data", "{}"));
                }
            }
            data.put("header", header).put("list", page).put("endIndex", start + page.length())
                    .put("loadMore", start + page.length() < sorted.length() ? "Y" : "N");
        } else {
            JSONArray list = new JSONArray();
            for (int i = 0; i < categories.length(); i++) {
                JSONObject c = new JSONObject(categories.getJSONObject(i).toString());
                c.put("rsCount", String.valueOf(StubData.where(articles, "catCode", c.getString("catCode")).length()));
                list.put(c);
            }
            data.put("header", new JSONObject()).put("list", list).put("endIndex", list.length()).put("loadMore", "N");
        }
        return new JSONObject().put("data", data).toString().replace("{base}", server.url());
    }

    static String read(StubRequest r) throws Exception {
        JSONObject a = StubData.where(StubData.array("general/articles"), "code", r.param("code")).optJSONObject(0);
        r.contentType = "text/html; charset=utf-8";
        if (a == null) {
            r.status = 404;
            return "<html><body>not found</body></html>";
        }
        return "<html><head><meta charset=\"utf-8\"></head><body><h2>" + a.getString("title") + "</h2><p>"
                + a.getString("author") + "</p>" + a.getString("content") + "</body></html>";
    }
}
