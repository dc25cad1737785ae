// Stands in for the OTC server's purchase records (/apps/api/get_post_donation.php, /apps/api/get_purchase_restore.php, /apps/api/get_login_restore.php) that donate/DonateActivity, donate/PurchaseRestoreManager and utils/RestoreActivity call, and the UPI result check (/apps/api/upi_transaction_status.php, the url a payment page hands to BasePaymentActivity).
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account is the posted userDetails' userId (or email; see PhoneHandler.account). data/purchases/
 * purchases.json holds {account, orderId, productId} rows under "donations" and "subscriptions", in
 * memory. post_donation (dPurchaseDetails: JSON array of Play purchases, dProductDetails: JSON array of
 * product ids) records each purchase with a non-empty orderId for the account → {vStatus S, DPATTERN:
 * {value: the account's latest donation orderId}}; nothing valid posted → {vStatus F}. purchase_restore
 * records the purchases posted in dPurchaseDetails / sPurchaseDetails the same way, then answers the
 * account's records: {vStatus S, PATTERN: {value: latest subscription orderId or ""}, DPATTERN: {value:
 * latest donation orderId or ""}}; a request with no signed-in account → {vStatus F}. login_restore (after
 * Google sign-in; eToken is the ID token, which this stand-in cannot check) answers the same, plus
 * SUBSPATTERN {value: the account's latest OTC premium plan orderId (rows under "plans") or ""}.
 * upi_transaction_status (trans* fields of the UPI app's answer, upiType, productDetails) records the
 * transaction under "upi" → {status S, transId, callbackUrl: {base}/prime/public/success.html when
 * transStatus is SUCCESS with a transId and transRefId, else {base}/prime/public/failed.html}.
 */
public final class PurchaseHandler {

    private PurchaseHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/get_post_donation.php", PurchaseHandler::postDonation);
        server.route("/apps/api/get_purchase_restore.php", PurchaseHandler::restore);
        server.route("/apps/api/get_login_restore.php", PurchaseHandler::loginRestore);
        server.route("/apps/api/upi_transaction_status.php", r -> upiStatus(server, r));
    }

    private static String signedInAccount(StubRequest r) {
        JSONObject user = r.jsonParam("userDetails");
        if (!user.optString("userId").isEmpty()) return user.optString("userId");
        return user.optString("email");
    }

    /** Records each posted purchase (a JSON array text) with an orderId; returns how many were valid. */
    private static int record(String kind, String account, String purchasesJson, String productsJson) throws Exception {
        JSONArray purchases = parseArray(purchasesJson);
        JSONArray products = parseArray(productsJson);
        JSONArray rows = StubData.object("purchases/purchases").getJSONArray(kind);
        int valid = 0;
        for (int i = 0; i < purchases.length(); i++) {
            JSONObject p = purchases.optJSONObject(i);
            if (p == null || p.optString("orderId").isEmpty()) continue;
            valid++;
            if (StubData.where(rows, "orderId", p.getString("orderId")).length() > 0) continue;
            String product = p.optJSONArray("productIds") != null ? p.getJSONArray("productIds").optString(0)
                    : products.optString(i, p.optString("productId"));
            rows.put(new JSONObject().put("account", account).put("orderId", p.getString("orderId")).put("productId", product));
        }
        return valid;
    }

    private static JSONArray parseArray(String text) {
        try {
            return new JSONArray(text);
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private static String latestOrder(String kind, String account) throws Exception {
        JSONArray mine = StubData.where(StubData.object("purchases/purchases").getJSONArray(kind), "account", account);
        return mine.length() == 0 ? "" : mine.getJSONObject(mine.length() - 1).getString("orderId");
    }

    static synchronized String postDonation(StubRequest r) throws Exception {
        String account = signedInAccount(r);
        if (account.isEmpty()) account = r.jsonParam("appDetails").optString("deviceId");
        if (record("donations", account, r.param("dPurchaseDetails"), r.param("dProductDetails")) == 0) {
            return new JSONObject().put("vStatus", "F").toString();
        }
        return new JSONObject().put("vStatus", "S")
                .put("DPATTERN", new JSONObject().put("value", latestOrder("donations", account))).toString();
    }

    static synchronized String restore(StubRequest r) throws Exception {
        String account = signedInAccount(r);
        if (account.isEmpty()) return new JSONObject().put("vStatus", "F").toString();
        record("donations", account, r.param("dPurchaseDetails"), r.param("dProductDetails"));
        record("subscriptions", account, r.param("sPurchaseDetails"), r.param("sProductDetails"));
        return new JSONObject().put("vStatus", "S")
                .put("PATTERN", new JSONObject().put("value", latestOrder("subscriptions", account)))
                .put("DPATTERN", new JSONObject().put("value", latestOrder("donations", account))).toString();
    }

    static synchronized String loginRestore(StubRequest r) throws Exception {
        JSONObject answer = new JSONObject(restore(r));
        if (answer.getString("vStatus").equals("S")) {
            answer.put("SUBSPATTERN", new JSONObject().put("value", latestOrder("plans", signedInAccount(r))));
        }
        return answer.toString();
    }

    static synchronized String upiStatus(StubServer server, StubRequest r) throws Exception {
        boolean paid = r.param("transStatus").equals("SUCCESS") && !r.param("transId").isEmpty() && !r.param("transRefId").isEmpty();
        JSONArray upi = StubData.object("purchases/purchases").getJSONArray("upi");
        upi.put(new JSONObject().put("account", signedInAccount(r)).put("transId", r.param("transId"))
                .put("transRefId", r.param("transRefId")).put("amount", r.param("transAmt")).put("upiType", r.param("upiType"))
                .put("productDetails", r.param("productDetails")).put("paid", paid));
        return new JSONObject().put("status", "S").put("transId", r.param("transId"))
                .put("callbackUrl", server.url() + "/prime/public/" + (paid ? "success.html" : "failed.html")).toString();
    }
}
