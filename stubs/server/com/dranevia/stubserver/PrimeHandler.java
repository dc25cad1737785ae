// Stands in for the Prime server (URL_PRIME): plan status (/planstatus) that otc_premium, shubhadinam, stories and otc_vplayer call, and the Subhadinam lists (/subhadhinalist, /subhadhinadetails) that app/auspicious pages through.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

/**
 * planstatus: POST action ("" to read, "cancel" / "renew" to change the plan), appDetails,
 * userDetails (userId, email). The user's subscription is the row of data/prime/subscriptions.json
 * with that userId (or email): {userId, email, expiry yyyy-MM-dd, status active|cancelled}. Answers
 * {subsUrl, renewUrl, cancelUrl, imgAsserts, primeControls (data/prime/settings.json), SUBSPATTERN
 * {value: the expiry date while the plan runs, else "NA"}, landing (cancel: running plan, renew: a
 * cancelled plan still running, subscribe: an expired plan, fsweb: no plan), planDetails (JSON text
 * {currentPlan, sDate: the row's start or a year before expiry, eDate: expiry}, as OtcPremiumSubsInfoFrag reads it), msg}.
 * subhadhinalist: POST startIndex → {aList[10 rows of data/prime/subhadhina.json sections], endIndex,
 * loadMore, promo}. subhadhinadetails: POST catId, sCode, startIndex → {monthList[a month title row
 * {isTitle Y, mName} before each month's dates {isTitle N, eventDate dd-MM-yyyy, auspTime}, 10 dates a
 * page], endIndex, loadMore}.
 */
public final class PrimeHandler {
    static final int PAGE_SIZE = 10;

    private PrimeHandler() {
    }

    static void register(StubServer server) {
        server.route("/planstatus", r -> planStatus(server, r));
        server.route("/subhadhinalist", r -> sections(server, r));
        server.route("/subhadhinadetails", PrimeHandler::details);
    }

    static JSONObject subscription(JSONObject user) throws Exception {
        JSONArray subs = StubData.array("prime/subscriptions");
        String userId = user.optString("userId"), email = user.optString("email");
        for (int i = 0; i < subs.length(); i++) {
            JSONObject s = subs.getJSONObject(i);
            if ((!userId.isEmpty() && userId.equals(s.optString("userId"))) || (!email.isEmpty() && email.equalsIgnoreCase(s.optString("email")))) {
                return s;
            }
        }
        return null;
    }

    static String planStatus(StubServer server, StubRequest r) throws Exception {
        JSONObject settings = StubData.copy("prime/settings");
        JSONObject sub = subscription(r.jsonParam("userDetails"));
        String action = r.param("action"), msg = "";
        synchronized (PrimeHandler.class) {
            if (sub != null && action.equalsIgnoreCase("cancel") && sub.optString("status").equals("active")) {
                sub.put("status", "cancelled");
                msg = "Your plan will not renew";
            } else if (sub != null && action.equalsIgnoreCase("renew") && sub.optString("status").equals("cancelled")) {
                sub.put("status", "active");
                msg = "Your plan will renew";
            }
        }
        boolean running = sub != null && !LocalDate.parse(sub.getString("expiry")).isBefore(LocalDate.now());
        String landing = sub == null ? "fsweb" : !running ? "subscribe" : sub.optString("status").equals("active") ? "cancel" : "renew";
        String details = sub == null ? "" : new JSONObject().put("currentPlan", "Prime yearly plan")
                .put("sDate", sub.optString("start", LocalDate.parse(sub.getString("expiry")).minusYears(1).toString()))
                .put("eDate", sub.getString("expiry")).toString();
        settings.put("SUBSPATTERN", new JSONObject().put("value", running ? sub.getString("expiry") : "NA"))
                .put("landing", landing).put("planDetails", details).put("msg", msg);
        return settings.toString().replace("{base}", server.url());
    }

    static String sections(StubServer server, StubRequest r) throws Exception {
        JSONArray rows = StubData.object("prime/subhadhina").getJSONArray("sections");
        int start = Math.max(0, r.intParam("startIndex", 0));
        JSONArray page = StubData.page(rows, start, PAGE_SIZE);
        return new JSONObject().put("aList", page).put("endIndex", start + page.length())
                .put("loadMore", start + page.length() < rows.length() ? "Y" : "N").put("promo", "")
                .toString().replace("{base}", server.url());
    }

    static String details(StubRequest r) throws Exception {
        JSONArray dates = StubData.object("prime/subhadhina").getJSONObject("dates").optJSONArray(r.param("sCode"));
        if (dates == null) dates = new JSONArray();
        int start = Math.max(0, r.intParam("startIndex", 0));
        JSONArray page = StubData.page(dates, start, PAGE_SIZE);
        DateTimeFormatter in = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        DateTimeFormatter month = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH);
        JSONArray out = new JSONArray();
        String lastMonth = start == 0 || start > dates.length() ? "" : LocalDate.parse(dates.getJSONObject(start - 1).getString("eventDate"), in).format(month);
        for (int i = 0; i < page.length(); i++) {
            JSONObject d = page.getJSONObject(i);
            String m = LocalDate.parse(d.getString("eventDate"), in).format(month);
            if (!m.equals(lastMonth)) out.put(new JSONObject().put("isTitle", "Y").put("mName", m));
            lastMonth = m;
            out.put(new JSONObject().put("isTitle", "N").put("eventDate", d.getString("eventDate")).put("auspTime", d.getString("auspTime")));
        }
        return new JSONObject().put("monthList", out).put("endIndex", start + page.length())
                .put("loadMore", start + page.length() < dates.length() ? "Y" : "N").toString();
    }
}
