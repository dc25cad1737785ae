// Stands in for the OTC server's vasthu, numerology, pariharam and health-tip articles (/apps/api/get_vasthu_authors.php, get_numerology_authors.php, get_vasthu_list.php, get_numerology_list.php, get_pp_authors.php, get_pp_list.php, get_pp_more.php, get_health_categories.php, get_health_list.php, get_health_list_more.php and the article pages) that the vasthu/, pariharam/ and medicine/ screens call.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Data: data/remedies/authors.json, categories.json, articles.json, each row with its "section"
 * (vasthu, numerology, pariharam, health). Pages hold 10 articles from the sent startIndex; latest
 * is newest first, popular most read first; authorId/catCode "" or "0" mean any.
 * <ul>
 * <li>get_{vasthu,numerology,pp}_authors: POST appDetails, userDetails → {data{header{imgUrl, action},
 * adSettings{"0" and the sent appVersion: "0-0-0-0"}, dashboard{list[authors with rsCount]}}}.</li>
 * <li>get_{vasthu,numerology}_list: POST type (L, P, C), authorId, catCode, startIndex. L/P →
 * {data{header{imgUrl, action, title (the category's, else the author's)}, list, endIndex, loadMore}};
 * C → {data{list[the author's categories with rsCount and authorId]}}.</li>
 * <li>get_pp_list: POST authorId, catCode, startIndex → {data{header, latest{list, endIndex, loadMore},
 * popular{..}, category{list[the author's categories]}}}; get_pp_more: POST type (L, P) and the same →
 * {data{latest|popular{list, endIndex, loadMore}}}.</li>
 * <li>get_health_categories: POST startIndex → {data{header, adSettings, dashboard{list[categories
 * with rsCount]}}}; get_health_list: POST catCode, startIndex → {data{header{.., title}, latest{..},
 * popular{..}}}; get_health_list_more: POST type (L, P), catCode, startIndex → {data{latest|popular{..}}}.</li>
 * <li>/apps/pages/remedy_read.php?code= answers an article page.</li>
 * </ul>
 */
public final class RemedyArticlesHandler {
    static final int PAGE_SIZE = 10;

    private RemedyArticlesHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/get_vasthu_authors.php", r -> authors(server, r, "vasthu"));
        server.route("/apps/api/get_numerology_authors.php", r -> authors(server, r, "numerology"));
        server.route("/apps/api/get_pp_authors.php", r -> authors(server, r, "pariharam"));
        server.route("/apps/api/get_health_categories.php", r -> authors(server, r, "health"));
        server.route("/apps/api/get_vasthu_list.php", r -> vasthuList(server, r, "vasthu"));
        server.route("/apps/api/get_numerology_list.php", r -> vasthuList(server, r, "numerology"));
        server.route("/apps/api/get_pp_list.php", r -> lists(server, r, "pariharam", true));
        server.route("/apps/api/get_health_list.php", r -> lists(server, r, "health", false));
        server.route("/apps/api/get_pp_more.php", r -> more(server, r, "pariharam"));
        server.route("/apps/api/get_health_list_more.php", r -> more(server, r, "health"));
        server.route("/apps/pages/remedy_read.php", RemedyArticlesHandler::read);
    }

    private static boolean any(String v) {
        return v == null || v.isEmpty() || v.equals("0");
    }

    private static String done(StubServer server, JSONObject data) throws Exception {
        return new JSONObject().put("data", data).toString().replace("{base}", server.url());
    }

    private static JSONObject header(String title) throws Exception {
        return new JSONObject().put("imgUrl", "{base}/files/slider_1.png").put("title", title)
                .put("action", new JSONObject().put("actionType", "N0").put("data", "{}"));
    }

    private static List<JSONObject> articles(String section, String author, String cat) throws Exception {
        JSONArray all = StubData.array("remedies/articles");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.getString("section").equals(section)
                    && (any(author) || a.getString("authorId").equals(author))
                    && (any(cat) || a.getString("catCode").equals(cat))) {
                out.add(a);
            }
        }
        return out;
    }

    /** One page of the chosen articles, latest ("L") or most read ("P") first. */
    private static JSONObject page(StubServer server, List<JSONObject> chosen, String type, int start) throws Exception {
        List<JSONObject> sorted = new ArrayList<>(chosen);
        sorted.sort(type.equalsIgnoreCase("P")
                ? Comparator.comparingInt((JSONObject a) -> Integer.parseInt(a.optString("textViews", "0"))).reversed()
                : Comparator.comparing((JSONObject a) -> a.optString("pDate")).reversed());
        JSONArray rows = new JSONArray();
        for (JSONObject a : sorted) {
            JSONObject row = new JSONObject(a.toString());
            row.remove("content");
            row.remove("pDate");
            row.remove("section");
            row.put("textUrl", server.url() + "/apps/pages/remedy_read.php?code=" + a.getString("code"));
            rows.put(row);
        }
        start = Math.max(0, start);
        JSONArray page = StubData.page(rows, start, PAGE_SIZE);
        return new JSONObject().put("list", page).put("endIndex", start + page.length())
                .put("loadMore", start + page.length() < rows.length() ? "Y" : "N");
    }

    /** The section's categories that hold articles of the author, with their count. */
    private static JSONArray categories(String section, String author) throws Exception {
        JSONArray cats = StubData.where(StubData.array("remedies/categories"), "section", section);
        JSONArray list = new JSONArray();
        for (int i = 0; i < cats.length(); i++) {
            JSONObject c = new JSONObject(cats.getJSONObject(i).toString());
            int n = articles(section, author, c.getString("catCode")).size();
            if (n == 0) continue;
            c.remove("section");
            c.put("rsCount", String.valueOf(n)).put("authorId", any(author) ? "0" : author);
            if (!c.has("subTitle")) c.put("subTitle", "").put("author", "");
            list.put(c);
        }
        return list;
    }

    private static String title(String section, String author, String cat) throws Exception {
        if (!any(cat)) {
            JSONObject c = StubData.where(StubData.where(StubData.array("remedies/categories"), "section", section), "catCode", cat).optJSONObject(0);
            if (c != null) return c.getString("title");
        }
        JSONObject a = StubData.where(StubData.array("remedies/authors"), "authorId", author).optJSONObject(0);
        return a == null ? "" : a.getString("author");
    }

    /** The authors of a section (the health section's rows are its categories). */
    static String authors(StubServer server, StubRequest r, String section) throws Exception {
        JSONArray list;
        if (section.equals("health")) {
            list = categories(section, "0");
        } else {
            JSONArray authors = StubData.where(StubData.array("remedies/authors"), "section", section);
            list = new JSONArray();
            for (int i = 0; i < authors.length(); i++) {
                JSONObject a = new JSONObject(authors.getJSONObject(i).toString());
                a.remove("section");
                a.put("rsCount", String.valueOf(articles(section, a.getString("authorId"), "0").size()));
                list.put(a);
            }
        }
        // the screens read adSettings under their own version code
        JSONObject adSettings = new JSONObject().put("0", "0-0-0-0").put("1", "0-0-0-0");
        String version = r.jsonParam("appDetails").optString("appVersion");
        if (!version.isEmpty()) adSettings.put(version, "0-0-0-0");
        return done(server, new JSONObject().put("header", header("")).put("adSettings", adSettings)
                .put("dashboard", new JSONObject().put("list", list)));
    }

    static String vasthuList(StubServer server, StubRequest r, String section) throws Exception {
        String author = r.param("authorId");
        String cat = r.param("catCode");
        if ("C".equalsIgnoreCase(r.param("type"))) {
            return done(server, new JSONObject().put("list", categories(section, author)));
        }
        JSONObject data = page(server, articles(section, author, cat), r.param("type"), r.intParam("startIndex", 0));
        return done(server, data.put("header", header(title(section, author, cat))));
    }

    static String lists(StubServer server, StubRequest r, String section, boolean withCategories) throws Exception {
        String author = r.param("authorId");
        String cat = r.param("catCode");
        int start = r.intParam("startIndex", 0);
        List<JSONObject> chosen = articles(section, author, cat);
        JSONObject data = new JSONObject().put("header", header(title(section, author, cat)))
                .put("latest", page(server, chosen, "L", start)).put("popular", page(server, chosen, "P", start));
        if (withCategories) {
            data.put("category", new JSONObject().put("list", categories(section, author)));
        }
        return done(server, data);
    }

    static String more(StubServer server, StubRequest r, String section) throws Exception {
        String type = r.param("type");
        JSONObject page = page(server, articles(section, r.param("authorId"), r.param("catCode")), type, r.intParam("startIndex", 0));
        return done(server, new JSONObject().put("P".equalsIgnoreCase(type) ? "popular" : "latest", page));
    }

    static String read(StubRequest r) throws Exception {
        JSONObject a = StubData.where(StubData.array("remedies/articles"), "code", r.param("code")).optJSONObject(0);
        r.contentType = "text/html; charset=utf-8";
        if (a == null) {
            r.status = 404;
            return "<html><body>not found</body></html>";
        }
        return "<html><head><meta charset=\"utf-8\"></head><body><h2>" + a.getString("title") + "</h2><p>"
                + a.getString("author") + "</p>" + a.getString("content") + "</body></html>";
    }
}
