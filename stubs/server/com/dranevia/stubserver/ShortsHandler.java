// Stands in for the shorts feed server (the URL a SHORTS promo carries; here /apps_v1/api/get_shorts.php) that shorts/ShortsLoader calls through Retrofit.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * POST JSON {appDetails, userDetails, startIndex} → {list[3 items from startIndex], endIndex, loadMore
 * "Y"/"N"}; items are data/shorts/items.json: viewType C (image, title, desc, button with promoAction),
 * IMG (image with share) or V (a YouTube videoId). Past the end the list is empty.
 */
public final class ShortsHandler {
    static final int PAGE_SIZE = 3;

    private ShortsHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps_v1/api/get_shorts.php", r -> page(server, r));
    }

    static String page(StubServer server, StubRequest r) throws Exception {
        JSONArray all = StubData.array("shorts/items");
        int start = Math.max(0, r.intParam("startIndex", 0));
        JSONArray page = StubData.page(all, start, PAGE_SIZE);
        int end = start + page.length();
        return new JSONObject().put("list", page).put("endIndex", end)
                .put("loadMore", end < all.length() ? "Y" : "N").toString().replace("{base}", server.url());
    }
}
