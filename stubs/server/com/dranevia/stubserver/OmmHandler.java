// Stands in for the Om Matrimony server's endpoints (/ommatrimony/apps/api/*.php) that com.dranevia.matrimony calls; so far omm_report_profile.php (OmmReportActivity) and omm_purchase_profile.php (OmmPayment).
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
 * <p>
 * omm_purchase_profile.php: POST registeredPId, profileList {"list":[registeredPId...]}, appDetails,
 * userDetails → opens an unpaid order for the listed profiles (data/omm/orders.json, in memory;
 * status "pending": nothing is paid until a test's own call pays) and answers {status:"S", orderId,
 * ommUrl}, ommUrl the order's payment page with the app's placeholders [DID] [PID] [V] [DT] [SKEY];
 * an empty list, an unknown buyer or a listed id that is no held profile answers {status:"E"}.
 */
public final class OmmHandler {
    private OmmHandler() {
    }

    static void register(StubServer server) {
        server.route("/ommatrimony/apps/api/omm_report_profile.php", OmmHandler::report);
        server.route("/ommatrimony/apps/api/omm_purchase_profile.php", r -> purchase(server, r));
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

    static String purchase(StubServer server, StubRequest r) throws Exception {
        String buyer = r.param("registeredPId").trim();
        JSONArray list = r.jsonParam("profileList").optJSONArray("list");
        if (list == null || list.length() == 0 || profile(buyer) == null)
            return new JSONObject().put("status", "E").put("message", "no buyer or no profiles").toString();
        for (int i = 0; i < list.length(); i++) {
            if (profile(list.optString(i)) == null)
                return new JSONObject().put("status", "E").put("message", "no such profile " + list.optString(i)).toString();
        }
        JSONArray orders = StubData.array("omm/orders");
        synchronized (orders) {
            int id = StubData.nextId(orders, "orderId");
            orders.put(new JSONObject().put("orderId", id).put("registeredPId", buyer).put("profiles", list).put("status", "pending"));
            String page = server.url() + "/ommatrimony/pages/omm_payment.html?order=" + id
                    + "&did=[DID]&pid=[PID]&v=[V]&dt=[DT]&skey=[SKEY]";
            return new JSONObject().put("status", "S").put("orderId", id).put("ommUrl", page).toString();
        }
    }
}
