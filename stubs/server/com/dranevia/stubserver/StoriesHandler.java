// Stands in for the Prime web stories list that stories/StoryFrag calls (URL_PRIME /webstories).
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /webstories (startIndex, appDetails, userDetails): the stories (data/stories/stories.json: "S"
 * stories with their page, "ADS" promotions with their action) PAGE at a time from startIndex, as
 * {loadMore "Y"/"N", endIndex, stories[]}.
 */
public final class StoriesHandler {
    static final int PAGE = 6;

    private StoriesHandler() {
    }

    private static StubServer server;

    public static void register(StubServer s) {
        server = s;
        s.route("/webstories", StoriesHandler::stories);
    }

    static String stories(StubRequest r) throws Exception {
        JSONArray all = StubData.array("stories/stories");
        int start = r.intParam("startIndex", 0);
        JSONArray page = StubData.page(all, start, PAGE);
        int end = start + page.length();
        return new JSONObject().put("loadMore", end < all.length() ? "Y" : "N").put("endIndex", end)
                .put("stories", page).toString().replace("{base}", server.url());
    }
}
