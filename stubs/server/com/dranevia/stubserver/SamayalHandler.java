// Stands in for the OTC server's samayal (healthy food) articles (/apps/api/get_healthyfoods_list.php, /apps/api/get_healthyfoods_authors.php and the article page) that samayal/SamayalListFrag, SamayalCategoryFrag and SamayalAuthorFrag call.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * get_healthyfoods_list: POST type (L latest, P popular, C categories), authorId, catCode, subCatCode
 * ("" or "0" = any), startIndex, appDetails, userDetails. L/P → {data{header, list[10 recipes from
 * startIndex], endIndex, loadMore}}; C → {data{list[{title, subTitle, author, rsCount, subText,
 * catCode, subCatCode, authorId, imgUrl}]}}: the categories holding recipes of the filter, with their
 * count. get_healthyfoods_authors: POST appDetails, userDetails → {data{header{imgUrl, action},
 * adSettings{"appVersion": "0-0-0-0"}, dashboard{list[authors with rsCount]}}}. /apps/pages/samayal_read.php?code= answers a recipe page.
 */
public final class SamayalHandler {
    static final int PAGE_SIZE = 10;

    private SamayalHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/get_healthyfoods_list.php", r -> list(server, r));
        server.route("/apps/api/get_healthyfoods_authors.php", r -> authors(server, r));
        server.route("/apps/pages/samayal_read.php", SamayalHandler::read);
    }

    private static boolean any(String v) {
        return v == null || v.isEmpty() || v.equals("0");
    }

    private static List<JSONObject> recipes(StubRequest r) throws Exception {
        String author = r.param("authorId");
        String cat = r.param("catCode");
        String sub = r.param("subCatCode");
        JSONArray all = StubData.array("samayal/recipes");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if ((any(author) || a.getString("authorId").equals(author))
                    && (any(cat) || a.getString("catCode").equals(cat))
                    && (any(sub) || a.getString("subCatCode").equals(sub))) {
                out.add(a);
            }
        }
        return out;
    }

    static String list(StubServer server, StubRequest r) throws Exception {
        String type = r.param("type");
        List<JSONObject> chosen = recipes(r);
        JSONObject data = new JSONObject();
        if (type.equalsIgnoreCase("C")) {
            JSONArray cats = StubData.array("samayal/categories");
            JSONArray list = new JSONArray();
            for (int i = 0; i < cats.length(); i++) {
                JSONObject c = new JSONObject(cats.getJSONObject(i).toString());
                int n = 0;
                for (JSONObject a : chosen) if (a.getString("catCode").equals(c.getString("catCode"))) n++;
                if (n == 0) continue;
                c.put("rsCount", String.valueOf(n)).put("authorId", any(r.param("authorId")) ? "0" : r.param("authorId"));
                list.put(c);
            }
            data.put("list", list);
        } else {
            chosen.sort(type.equalsIgnoreCase("P")
                    ? Comparator.comparingInt((JSONObject a) -> Integer.parseInt(a.optString("textViews", "0"))).reversed()
                    : Comparator.comparing((JSONObject a) -> a.optString("pDate")).reversed());
            JSONArray sorted = new JSONArray();
            for (JSONObject a : chosen) {
                JSONObject row = new JSONObject(a.toString());
                row.remove("content");
                row.remove("pDate");
                row.put("textUrl", server.url() + "/apps/pages/samayal_read.php?code=" + a.getString("code"));
                sorted.put(row);
            }
            int start = Math.max(0, r.intParam("startIndex", 0));
            JSONArray page = StubData.page(sorted, start, PAGE_SIZE);
            data.put("header", new JSONObject()).put("list", page).put("endIndex", start + page.length())
                    .put("loadMore", start + page.length() < sorted.length() ? "Y" : "N");
        }
        return new JSONObject().put("data", data).toString().replace("{base}", server.url());
    }

    static String authors(StubServer server, StubRequest r) throws Exception {
        JSONArray authors = StubData.array("samayal/authors");
        JSONArray recipes = StubData.array("samayal/recipes");
        JSONArray list = new JSONArray();
        for (int i = 0; i < authors.length(); i++) {
            JSONObject a = new JSONObject(authors.getJSONObject(i).toString());
            a.put("rsCount", String.valueOf(StubData.where(recipes, "authorId", a.getString("authorId")).length()));
            list.put(a);
        }
        // SamayalAuthorFrag reads header.action and adSettings[its version code] for every author
        JSONObject header = new JSONObject().put("imgUrl", "{base}/files/slider_1.png")
                .put("action", new JSONObject().put("actionType", "").put("data", "{}"));
        JSONObject adSettings = new JSONObject().put("0", "0-0-0-0");
        String version = r.jsonParam("appDetails").optString("appVersion");
        if (!version.isEmpty()) adSettings.put(version, "0-0-0-0");
        JSONObject data = new JSONObject().put("header", header).put("adSettings", adSettings)
                .put("dashboard", new JSONObject().put("list", list));
        return new JSONObject().put("data", data).toString().replace("{base}", server.url());
    }

    static String read(StubRequest r) throws Exception {
        JSONObject a = StubData.where(StubData.array("samayal/recipes"), "code", r.param("code")).optJSONObject(0);
        r.contentType = "text/html; charset=utf-8";
        if (a == null) {
            r.status = 404;
            return "<html><body>not found</body></html>";
        }
        return "<html><head><meta charset=\"utf-8\"></head><body><h2>" + a.getString("title") + "</h2><p>"
                + a.getString("author") + "</p>" + a.getString("content") + "</body></html>";
    }
}
