// Stands in for the OTC temple search endpoint that api2.ApiClient/ApiRequester calls (/apps_v1/api/search_temple.php).
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * POST search (words), startIndex, appDetails, userDetails. Answers {status, data{endIndex, list[]}}
 * with the temples (data/temples/temples.json) whose name or location holds the words, PAGE at a time
 * from startIndex; endIndex is where the next page starts.
 */
public final class SharedApiHandler {
    static final int PAGE = 10;

    private SharedApiHandler() {
    }

    public static void register(StubServer server) {
        server.route("/apps_v1/api/search_temple.php", SharedApiHandler::templeSearch);
    }

    static String templeSearch(StubRequest r) throws Exception {
        int start = r.intParam("startIndex", 0);
        JSONArray found = StubData.search(StubData.array("temples/temples"), r.param("search", ""),
                "templeName", "location");
        JSONArray list = StubData.page(found, start, PAGE);
        JSONObject data = new JSONObject().put("endIndex", start + list.length()).put("list", list);
        return new JSONObject().put("status", "success").put("data", data).toString();
    }
}
