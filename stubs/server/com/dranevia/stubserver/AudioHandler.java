// Stands in for the OTC server's audio library (/apps_v1/api/get_{devotional|cclassical|v2story}_setting.php, the category (artist) lists, the song lists and get_audio_playall.php) that otc_music/AudioDashboard, AudioCategoryFragment, AudioListFragment and otc_player/MediaPlayerActivity call.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sections: devotional, cclassical, v2story (from the path). Data: data/audio/sections.json (title and
 * tabs a section), artists.json, songs.json ({base}/files/audio_*.wav: short tones).
 * <ul>
 * <li>get_SECTION_setting.php: POST appDetails (appVersion), userDetails, purchaseDetails →
 * {adSettings{version{appVersion: "0-0-0-0"}, itemCount, nwType}, header{action{actionType, data}, imgUrl,
 * title}, share{canShareAudio}, tabNames[{name, code, type}]}.</li>
 * <li>get_devotional_category.php / get_cclassical_category.php / get_v2story_categories.php: POST tabCode →
 * {data{list[artists of the section]}}, each with its pageSetting (the artist page's header and tabs).</li>
 * <li>get_devotional_list.php / get_cclassical_list.php / get_v2stories_list.php: POST startIndex, tabCode
 * (an artist id, or a section tab = all songs of the section) → {data{list[5 songs from startIndex],
 * endIndex, loadMore "Y"/"N"}}.</li>
 * <li>get_audio_playall.php: POST artist_id → {data{list[every song of the artist]}}.</li>
 * </ul>
 */
public final class AudioHandler {
    static final int PAGE_SIZE = 5;

    private AudioHandler() {
    }

    static void register(StubServer server) {
        for (String s : new String[]{"devotional", "cclassical", "v2story"}) {
            server.route("/apps_v1/api/get_" + s + "_setting.php", r -> settings(s, r));
        }
        server.route("/apps_v1/api/get_devotional_category.php", r -> artists("devotional"));
        server.route("/apps_v1/api/get_cclassical_category.php", r -> artists("cclassical"));
        server.route("/apps_v1/api/get_v2story_categories.php", r -> artists("v2story"));
        server.route("/apps_v1/api/get_devotional_list.php", r -> songs(server, "devotional", r));
        server.route("/apps_v1/api/get_cclassical_list.php", r -> songs(server, "cclassical", r));
        server.route("/apps_v1/api/get_v2stories_list.php", r -> songs(server, "v2story", r));
        server.route("/apps_v1/api/get_audio_playall.php", r -> playAll(server, r));
    }

    static String settings(String section, StubRequest r) throws Exception {
        JSONObject s = StubData.object("audio/sections").getJSONObject(section);
        String version = String.valueOf(r.jsonParam("appDetails").optInt("appVersion", 0));
        JSONObject root = new JSONObject();
        root.put("adSettings", new JSONObject().put("version", new JSONObject().put(version, "0-0-0-0"))
                .put("itemCount", 5).put("nwType", "admob"));
        root.put("header", new JSONObject().put("action", new JSONObject().put("actionType", "N0").put("data", new JSONObject()))
                .put("imgUrl", "").put("title", s.getString("title")));
        root.put("share", new JSONObject().put("canShareAudio", "Y"));
        root.put("tabNames", s.getJSONArray("tabs"));
        return root.toString();
    }

    static String artists(String section) throws Exception {
        JSONArray list = StubData.where(StubData.array("audio/artists"), "section", section);
        for (int i = 0; i < list.length(); i++) {   // artist_count_text: how many songs the artist has
            JSONObject a = list.getJSONObject(i);
            a.put("artist_count_text", StubData.where(StubData.array("audio/songs"), "artist_id", a.getString("artist_id")).length() + " songs");
        }
        return new JSONObject().put("data", new JSONObject().put("list", list)).toString();
    }

    static String songs(StubServer server, String section, StubRequest r) throws Exception {
        JSONArray chosen = StubData.where(StubData.array("audio/songs"), "section", section);
        String tab = r.param("tabCode");
        JSONArray byArtist = StubData.where(chosen, "artist_id", tab);
        if (byArtist.length() > 0) {
            chosen = byArtist;
        }
        int start = Math.max(0, r.intParam("startIndex", 0));
        JSONArray page = StubData.page(chosen, start, PAGE_SIZE);
        int end = start + page.length();
        return new JSONObject().put("data", new JSONObject().put("list", page).put("endIndex", end)
                .put("loadMore", end < chosen.length() ? "Y" : "N")).toString().replace("{base}", server.url());
    }

    static String playAll(StubServer server, StubRequest r) throws Exception {
        return new JSONObject().put("data", new JSONObject().put("list",
                StubData.where(StubData.array("audio/songs"), "artist_id", r.param("artist_id")))).toString()
                .replace("{base}", server.url());
    }
}
