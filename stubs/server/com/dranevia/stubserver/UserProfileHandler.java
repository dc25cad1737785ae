// Stands in for the OTC server's user-profile post (/apps/api/get_user_profile.php) that interested/InterestedIntentService sends after the topics change.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * POST appDetails (JSON, with deviceId), userDetails (JSON), ospId, topics (pipe-joined topic ids).
 * Keeps one profile a device (data/profile/profiles.json, in memory): the posted user details and
 * topic list replace the stored ones; answers {status:"S"}, or {status:"E"} when appDetails names
 * no device.
 */
public final class UserProfileHandler {
    private UserProfileHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/get_user_profile.php", UserProfileHandler::profile);
    }

    static String profile(StubRequest r) throws Exception {
        String device = r.jsonParam("appDetails").optString("deviceId");
        if (device.isEmpty()) return new JSONObject().put("status", "E").put("message", "deviceId missing").toString();
        JSONArray profiles = StubData.array("profile/profiles");
        synchronized (profiles) {
            JSONObject profile = null;
            for (int i = 0; i < profiles.length(); i++) {
                if (profiles.getJSONObject(i).getString("deviceId").equals(device)) profile = profiles.getJSONObject(i);
            }
            if (profile == null) {
                profile = new JSONObject().put("deviceId", device);
                profiles.put(profile);
            }
            String topics = r.param("topics");
            profile.put("userDetails", r.jsonParam("userDetails"))
                    .put("ospId", r.param("ospId"))
                    .put("topics", topics.isEmpty() ? new JSONArray() : new JSONArray(topics.split("\\|")));
            return new JSONObject().put("status", "S").toString();
        }
    }
}
