// Stands in for the Prime server's devotional video list (URL_PRIME/videos) that app/video/VideoListFragment pages through.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * videos: POST startIndex, appDetails, userDetails → {videoList[8 rows of data/videos/videos.json from
 * startIndex: section titles {viewType T, title} and videos {viewType V, vid, img}], endIndex, loadMore}.
 */
public final class VideoHandler {
    static final int PAGE_SIZE = 8;

    private VideoHandler() {
    }

    static void register(StubServer server) {
        server.route("/videos", r -> videos(server, r));
    }

    static String videos(StubServer server, StubRequest r) throws Exception {
        JSONArray all = StubData.array("videos/videos");
        int start = Math.max(0, r.intParam("startIndex", 0));
        JSONArray page = StubData.page(all, start, PAGE_SIZE);
        int end = start + page.length();
        return new JSONObject().put("videoList", page).put("endIndex", end)
                .put("loadMore", end < all.length() ? "Y" : "N").toString().replace("{base}", server.url());
    }
}
