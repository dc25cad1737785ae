// Stands in for the REG server's push-token registration (/apps/api/send_registerToken.php) that fcm/RegistrationIntentService calls.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * POST dId, ospId, regId, oldregId, depregId, appVersion, appDetails, userDetails, uaid (and what
 * else the service sends). Keeps one registration a device (data/push/registrations.json, in
 * memory): the new regId replaces oldregId / depregId; answers {status:"S", appInstallId} with the
 * device's install id (the same on every call), or {status:"E"} without a regId.
 */
public final class PushRegistrationHandler {
    private PushRegistrationHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/send_registerToken.php", PushRegistrationHandler::registerToken);
    }

    static String registerToken(StubRequest r) throws Exception {
        String regId = r.param("regId");
        if (regId.isEmpty()) return new JSONObject().put("status", "E").put("message", "regId missing").toString();
        String device = r.param("dId");
        JSONArray regs = StubData.array("push/registrations");
        synchronized (regs) {
            JSONObject reg = null;
            for (int i = 0; i < regs.length(); i++) {
                JSONObject o = regs.getJSONObject(i);
                if (o.getString("dId").equals(device)) reg = o;
            }
            if (reg == null) {
                reg = new JSONObject().put("dId", device).put("appInstallId", "AI" + (regs.length() + 1000));
                regs.put(reg);
            }
            reg.put("regId", regId)
                    .put("previous", new JSONArray().put(r.param("oldregId")).put(r.param("depregId")))
                    .put("ospId", r.param("ospId"))
                    .put("appVersion", r.param("appVersion"));
            return new JSONObject().put("status", "S").put("appInstallId", reg.getString("appInstallId")).toString();
        }
    }
}
