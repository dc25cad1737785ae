// Stands in for the OTC server's legacy stories (/apps/api/get_story_categories.php, /apps/api/get_stories.php and the story page) that stories/StoriesDashboardList, StoriesCategoryDashboardList and ReadStory call.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * get_story_categories: POST startIndex, appDetails, userDetails → {data{header{imgUrl, action},
 * adSettings{"0" and the app's version: "0-0-0-0"}, dashboard{list[categories of
 * data/stories/legacy_categories.json with rsCount, the number of their stories]}}}.
 * get_stories: POST catCode, startIndex → {data{header{imgUrl, title, action}, latest{list, endIndex,
 * loadMore}, popular{...}}}: the category's stories (data/stories/legacy_stories.json), newest first
 * and most read first, PAGE_SIZE from startIndex. /apps/pages/story_read.php?code= answers a story page.
 */
public final class LegacyStoriesHandler {
    static final int PAGE_SIZE = 10;

    private LegacyStoriesHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/get_story_categories.php", r -> categories(server, r));
        server.route("/apps/api/get_stories.php", r -> stories(server, r));
        server.route("/apps/pages/story_read.php", LegacyStoriesHandler::read);
    }

    private static JSONObject action() throws Exception {
        return new JSONObject().put("actionType", "N0").put("data", "{}");
    }

    static String categories(StubServer server, StubRequest r) throws Exception {
        JSONArray cats = StubData.array("stories/legacy_categories");
        JSONArray stories = StubData.array("stories/legacy_stories");
        JSONArray list = new JSONArray();
        for (int i = 0; i < cats.length(); i++) {
            JSONObject c = new JSONObject(cats.getJSONObject(i).toString());
            c.put("rsCount", String.valueOf(StubData.where(stories, "catCode", c.getString("catCode")).length()));
            list.put(c);
        }
        JSONObject adSettings = new JSONObject().put("0", "0-0-0-0");
        String version = r.jsonParam("appDetails").optString("appVersion");
        if (!version.isEmpty()) adSettings.put(version, "0-0-0-0");
        JSONObject header = new JSONObject().put("imgUrl", "{base}/files/slider_1.png").put("action", action());
        JSONObject data = new JSONObject().put("header", header).put("adSettings", adSettings)
                .put("dashboard", new JSONObject().put("list", StubData.page(list, Math.max(0, r.intParam("startIndex", 0)), list.length())));
        return new JSONObject().put("data", data).toString().replace("{base}", server.url());
    }

    private static JSONObject page(StubServer server, List<JSONObject> chosen, int start) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject s : chosen) {
            rows.put(new JSONObject().put("isAd", "N").put("title", s.getString("title"))
                    .put("subTitle", s.getString("subTitle")).put("author", s.getString("author"))
                    .put("type", "T").put("audioUrl", "").put("code", s.getString("code"))
                    .put("audioViews", "0").put("textViews", s.getString("textViews"))
                    .put("textUrl", server.url() + "/apps/pages/story_read.php?code=" + s.getString("code") + "&lang=[LANG]")
                    .put("defaultLanding", "T").put("t_img", "{base}/files/slider_1.png").put("z_img", "{base}/files/slider_1.png")
                    .put("imgSequence", new JSONArray()).put("aCntUpdOn", "N").put("aCntCanUpd", "N")
                    .put("catCode", s.getString("catCode")).put("tracker", ""));
        }
        JSONArray p = StubData.page(rows, start, PAGE_SIZE);
        return new JSONObject().put("list", p).put("endIndex", start + p.length())
                .put("loadMore", start + p.length() < rows.length() ? "Y" : "N");
    }

    static String stories(StubServer server, StubRequest r) throws Exception {
        String cat = r.param("catCode");
        JSONArray all = StubData.array("stories/legacy_stories");
        List<JSONObject> chosen = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("catCode").equals(cat)) chosen.add(all.getJSONObject(i));
        }
        JSONObject category = StubData.where(StubData.array("stories/legacy_categories"), "catCode", cat).optJSONObject(0);
        int start = Math.max(0, r.intParam("startIndex", 0));
        List<JSONObject> latest = new ArrayList<>(chosen);
        latest.sort(Comparator.comparing((JSONObject s) -> s.optString("pDate")).reversed());
        List<JSONObject> popular = new ArrayList<>(chosen);
        popular.sort(Comparator.comparingInt((JSONObject s) -> Integer.parseInt(s.optString("textViews", "0"))).reversed());
        JSONObject header = new JSONObject().put("imgUrl", "{base}/files/slider_1.png").put("action", action())
                .put("title", category == null ? "" : category.getString("title"));
        JSONObject data = new JSONObject().put("header", header)
                .put("latest", page(server, latest, start)).put("popular", page(server, popular, start));
        return new JSONObject().put("data", data).toString().replace("{base}", server.url());
    }

    static String read(StubRequest r) throws Exception {
        JSONObject s = StubData.where(StubData.array("stories/legacy_stories"), "code", r.param("code")).optJSONObject(0);
        r.contentType = "text/html; charset=utf-8";
        if (s == null) {
            r.status = 404;
            return "<html><body>not found</body></html>";
        }
        return "<html><head><meta charset=\"utf-8\"></head><body><h2>" + s.getString("title") + "</h2><p>"
                + s.getString("author") + "</p>" + s.getString("content") + "</body></html>";
    }
}
