// Stands in for the OTC server's play-count endpoint (/apps/api/audio_cntupdate.php) that the older player (player/AndroidMediaPlayer) posts to.
package com.dranevia.stubserver;

import org.json.JSONObject;

/**
 * POST code, audioType, aCntUpdOn, catCode, tracker, v, lang → adds one play to the item's count
 * (data/audio/play_counts.json, in memory, keyed by audioType/code) and answers {status:"S", code,
 * count}; without a code it answers {status:"E"} and counts nothing.
 */
public final class AudioCountHandler {
    private AudioCountHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/audio_cntupdate.php", AudioCountHandler::count);
    }

    static String count(StubRequest r) throws Exception {
        String code = r.param("code").trim();
        if (code.isEmpty()) return new JSONObject().put("status", "E").put("message", "code missing").toString();
        JSONObject counts = StubData.object("audio/play_counts");
        synchronized (counts) {
            String key = r.param("audioType") + "/" + code;
            int count = counts.optInt(key) + 1;
            counts.put(key, count);
            return new JSONObject().put("status", "S").put("code", code).put("count", count).toString();
        }
    }
}
