// Stands in for the Om Matrimony server's endpoints (/ommatrimony/apps/api/*.php) that com.dranevia.matrimony calls; so far omm_report_profile.php (OmmReportActivity).
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The profiles the stand-in holds are data/omm/profiles.json (registeredPId, name, ...).
 * <p>
 * omm_report_profile.php: POST reportedPId, abuseType, abuseComments, registeredPId, appDetails,
 * userDetails → stores the report (data/omm/reports.json, in memory; the latest is last) and answers
 * {status:"S", id}; a missing abuse type or a reported id that is no held profile answers
 * {status:"E", message} and stores nothing.
 */
public final class OmmHandler {
    private OmmHandler() {
    }

    static void register(StubServer server) {
        server.route("/ommatrimony/apps/api/omm_report_profile.php", OmmHandler::report);
    }

    static JSONObject profile(String registeredPId) {
        JSONArray profiles = StubData.array("omm/profiles");
        synchronized (profiles) {
            for (int i = 0; i < profiles.length(); i++) {
                JSONObject p = profiles.optJSONObject(i);
                if (p != null && p.optString("registeredPId").equalsIgnoreCase(registeredPId.trim())) return p;
            }
        }
        return null;
    }

    static String report(StubRequest r) throws Exception {
        String abuseType = r.param("abuseType").trim();
        String reported = r.param("reportedPId").trim();
        if (abuseType.isEmpty()) return new JSONObject().put("status", "E").put("message", "abuseType missing").toString();
        if (profile(reported) == null) return new JSONObject().put("status", "E").put("message", "no such profile").toString();
        JSONArray all = StubData.array("omm/reports");
        synchronized (all) {
            int id = StubData.nextId(all, "id");
            all.put(new JSONObject().put("id", id).put("reportedPId", reported).put("abuseType", abuseType)
                    .put("abuseComments", r.param("abuseComments")).put("registeredPId", r.param("registeredPId")));
            return new JSONObject().put("status", "S").put("id", id).toString();
        }
    }
}
