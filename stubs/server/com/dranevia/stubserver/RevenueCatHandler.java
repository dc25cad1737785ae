// Stands in for RevenueCat's subscription service (the /v1 REST API that the RevenueCat SDK reaches through Purchases.setProxyURL), which donate/OtcSubscription, donate/SubsActivity and donate/managesubscription/ManageAdsFreeSubsFrag use.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Nothing is ever paid here: no store reaches this stand-in, so it holds no purchases. GET
 * /v1/subscribers/{app user id} → that customer with no entitlements, subscriptions or purchases and no
 * management url: {request_date, request_date_ms, subscriber: {original_app_user_id: the id from the path,
 * first_seen: when the stand-in first saw that id, last_seen: now, ...}}. What the SDK also asks when the
 * app comes to the foreground: GET /v1/subscribers/{id}/offerings → no offerings; GET
 * /v1/product_entitlement_mapping → no products; POST /v1/subscribers/{id}/attributes → {} (accepted,
 * nothing kept). Any other /v1/subscribers path → 404.
 */
public final class RevenueCatHandler {
    private static final String SUBSCRIBERS = "/v1/subscribers/";
    /** App user id → when the stand-in first saw it. */
    private static final Map<String, Date> firstSeen = new ConcurrentHashMap<>();

    private RevenueCatHandler() {
    }

    static void register(StubServer server) {
        server.prefixRoute(SUBSCRIBERS, RevenueCatHandler::subscriber);
        server.route("/v1/product_entitlement_mapping", r -> new JSONObject().put("product_entitlement_mapping", new JSONObject()).toString());
    }

    private static String iso(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    static String subscriber(StubRequest r) throws Exception {
        String rest = r.path.substring(SUBSCRIBERS.length());
        int slash = rest.indexOf('/');
        String id = slash < 0 ? rest : rest.substring(0, slash);
        String what = slash < 0 ? "" : rest.substring(slash + 1);
        if (id.isEmpty()) {
            r.status = 404;
            return new JSONObject().put("message", "no app user id").toString();
        }
        if (what.equals("offerings")) {
            return new JSONObject().put("current_offering_id", JSONObject.NULL).put("offerings", new JSONArray()).toString();
        }
        if (what.equals("attributes")) return "{}";
        if (!what.isEmpty()) {
            r.status = 404;
            return new JSONObject().put("message", "no handler for " + r.path).toString();
        }
        Date now = new Date();
        Date first = firstSeen.computeIfAbsent(id, k -> now);
        JSONObject subscriber = new JSONObject()
                .put("original_app_user_id", id)
                .put("original_application_version", JSONObject.NULL)
                .put("original_purchase_date", JSONObject.NULL)
                .put("management_url", JSONObject.NULL)
                .put("first_seen", iso(first))
                .put("last_seen", iso(now))
                .put("entitlements", new JSONObject())
                .put("subscriptions", new JSONObject())
                .put("non_subscriptions", new JSONObject())
                .put("other_purchases", new JSONObject())
                .put("subscriber_attributes", new JSONObject());
        return new JSONObject().put("request_date", iso(now)).put("request_date_ms", now.getTime())
                .put("subscriber", subscriber).toString();
    }
}
