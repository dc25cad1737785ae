// Stands in for the OTC server's feedback endpoint (/apps/api/post_feedback.php) that utils/RateAppDialogs and ExitRatePopUp call.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * POST appDetails, userDetails, f_email, feedback → stores the feedback (data/feedback/feedback.json,
 * in memory; the latest is last) and answers {status:"S", id}; an empty feedback text answers
 * {status:"E"} and stores nothing.
 */
public final class FeedbackHandler {
    private FeedbackHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/post_feedback.php", FeedbackHandler::post);
    }

    static String post(StubRequest r) throws Exception {
        String text = r.param("feedback").trim();
        if (text.isEmpty()) return new JSONObject().put("status", "E").put("message", "feedback missing").toString();
        JSONArray all = StubData.array("feedback/feedback");
        synchronized (all) {
            int id = StubData.nextId(all, "id");
            all.put(new JSONObject().put("id", id).put("email", r.param("f_email")).put("feedback", text)
                    .put("deviceId", r.jsonParam("appDetails").optString("deviceId")));
            return new JSONObject().put("status", "S").put("id", id).toString();
        }
    }
}
