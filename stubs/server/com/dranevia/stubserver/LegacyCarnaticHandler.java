// Stands in for the OTC server's legacy Carnatic songs (/apps/api/get_carnatic_songs.php) that music/CarnaticDashboardList and CarnaticCategoryDashboardList call.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * get_carnatic_songs: POST authorId (absent for the dashboard), startIndex, appDetails, userDetails →
 * {data{header{imgUrl, action[, title: the singer]}, latest{list, endIndex, loadMore}, popular{...}
 * [, author{list[singers of data/audio/carnatic_singers.json with rsCount]}, adSettings{"0" and the
 * app's version: "0"}]}}: the songs of data/audio/carnatic_songs.json (a singer's own when authorId
 * is sent), newest first and most played first, PAGE_SIZE from startIndex.
 */
public final class LegacyCarnaticHandler {
    static final int PAGE_SIZE = 10;

    private LegacyCarnaticHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/get_carnatic_songs.php", r -> songs(server, r));
    }

    private static JSONObject list(StubServer server, List<JSONObject> songs, int start) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject s : songs) {
            rows.put(new JSONObject().put("isAd", "N").put("title", s.getString("title"))
                    .put("subTitle", s.getString("subTitle")).put("author", s.getString("author"))
                    .put("catCode", s.getString("authorId")).put("imgSequence", "[]")
                    .put("aCntUpdOn", "PLAY").put("aCntCanUpd", "Y").put("isInfo", s.getString("isInfo"))
                    .put("info", new JSONObject().put("desc", s.getString("desc")))
                    .put("t_img", "{base}/files/slider_1.png").put("z_img", "{base}/files/slider_1.png")
                    .put("audioUrl", "{base}/files/" + s.getString("audio")).put("audioViews", s.getString("audioViews"))
                    .put("code", s.getString("code")).put("tracker", ""));
        }
        JSONArray p = StubData.page(rows, start, PAGE_SIZE);
        return new JSONObject().put("list", p).put("endIndex", start + p.length())
                .put("loadMore", start + p.length() < rows.length() ? "Y" : "N");
    }

    static String songs(StubServer server, StubRequest r) throws Exception {
        String author = r.param("authorId", "");
        boolean all = author.isEmpty();
        JSONArray songs = StubData.array("audio/carnatic_songs");
        List<JSONObject> chosen = new ArrayList<>();
        for (int i = 0; i < songs.length(); i++) {
            if (all || songs.getJSONObject(i).getString("authorId").equals(author)) chosen.add(songs.getJSONObject(i));
        }
        int start = Math.max(0, r.intParam("startIndex", 0));
        List<JSONObject> latest = new ArrayList<>(chosen);
        latest.sort(Comparator.comparing((JSONObject s) -> s.optString("pDate")).reversed());
        List<JSONObject> popular = new ArrayList<>(chosen);
        popular.sort(Comparator.comparingInt((JSONObject s) -> Integer.parseInt(s.optString("audioViews", "0"))).reversed());

        JSONArray singers = StubData.array("audio/carnatic_singers");
        JSONObject header = new JSONObject().put("imgUrl", "{base}/files/slider_1.png")
                .put("action", new JSONObject().put("actionType", "N0").put("data", "{}"));
        JSONObject data = new JSONObject().put("latest", list(server, latest, start)).put("popular", list(server, popular, start));
        if (all) {
            JSONArray list = new JSONArray();
            for (int i = 0; i < singers.length(); i++) {
                JSONObject s = new JSONObject(singers.getJSONObject(i).toString());
                s.put("rsCount", String.valueOf(StubData.where(songs, "authorId", s.getString("authorId")).length()));
                list.put(s);
            }
            JSONObject adSettings = new JSONObject().put("0", "0");
            String version = r.jsonParam("appDetails").optString("appVersion");
            if (!version.isEmpty()) adSettings.put(version, "0");
            data.put("author", new JSONObject().put("list", list)).put("adSettings", adSettings);
        } else {
            JSONObject s = StubData.where(singers, "authorId", author).optJSONObject(0);
            header.put("title", s == null ? "" : s.getString("title"));
        }
        data.put("header", header);
        return new JSONObject().put("data", data).toString().replace("{base}", server.url());
    }
}
