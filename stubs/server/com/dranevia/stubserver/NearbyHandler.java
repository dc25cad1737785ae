// Stands in for the Prime endpoint that nearby/NearbyTempleIntentService posts found temples to (URL_PRIME /temple, via api2.ApiRequester.requestTempleLocation).
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * POST /temple (currentLocation, radius, templeDetails: a JSON array of the temples found, each
 * with its place id "tId"): keeps each temple once by tId (data/nearby/temples.json, in memory,
 * with the location and radius it was found from) and answers {status "Success", saved}; an
 * empty or unreadable templeDetails answers {status "Failed"} and keeps nothing.
 */
public final class NearbyHandler {
    private NearbyHandler() {
    }

    public static void register(StubServer server) {
        server.route("/temple", NearbyHandler::temples);
    }

    static String temples(StubRequest r) throws Exception {
        JSONArray found;
        try {
            found = new JSONArray(r.param("templeDetails", ""));
        } catch (Exception e) {
            found = new JSONArray();
        }
        if (found.length() == 0) return new JSONObject().put("status", "Failed").toString();
        JSONArray kept = StubData.array("nearby/temples");
        int saved = 0;
        synchronized (kept) {
            for (int i = 0; i < found.length(); i++) {
                JSONObject t = found.getJSONObject(i);
                if (StubData.where(kept, "tId", t.optString("tId")).length() > 0) continue;
                kept.put(new JSONObject(t.toString()).put("foundFrom", r.param("currentLocation", ""))
                        .put("radius", r.param("radius", "")));
                saved++;
            }
        }
        return new JSONObject().put("status", "Success").put("saved", saved).toString();
    }
}
