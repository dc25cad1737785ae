// Stands in for the OTC server's feedback form (ExitRatePopUp's "post_feedback.php").
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * POST /apps/api/post_feedback.php (form: appDetails, userDetails, f_email, feedback): keeps the
 * feedback in data/feedback/posted.json's list (in memory) and answers its number; a missing
 * f_email or feedback is refused with 400.
 */
public final class FeedbackHandler {
    private FeedbackHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/post_feedback.php", FeedbackHandler::post);
    }

    static String post(StubRequest r) throws Exception {
        String email = r.params.getOrDefault("f_email", "").trim();
        String feedback = r.params.getOrDefault("feedback", "").trim();
        if (email.isEmpty() || feedback.isEmpty()) {
            r.status = 400;
            return new JSONObject().put("status", "error").put("message", "f_email and feedback are required").toString();
        }
        JSONArray posted = StubData.array("feedback/posted");
        synchronized (posted) {
            posted.put(new JSONObject().put("email", email).put("feedback", feedback)
                    .put("appDetails", r.params.getOrDefault("appDetails", ""))
                    .put("userDetails", r.params.getOrDefault("userDetails", "")));
            return new JSONObject().put("status", "success").put("feedbackId", posted.length()).toString();
        }
    }
}
