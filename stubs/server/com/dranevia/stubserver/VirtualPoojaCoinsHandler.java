// Stands in for the virtual pooja server's coin endpoints (URL_VIRTUAL_POOJA, Retrofit ApiService): plans, purchase and its payment page (coinpay.html), history, statistics, coin sync.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Works on the wallet VirtualPoojaHandler keeps for the phone in userDetails. Every request that
 * carries transactions first goes through /profile's bookkeeping (spent and reward items, once per
 * transactionId); a "credited" item (a purchase, no transactionId) adds its plan's coins once per
 * razorpay_payment_id.
 * POST /plans -> CoinPlanResponse (data/virtualpooja/plans.json).
 * POST /coinPurchase {planId} -> {isSuccess, vpUrl} (the payment page of that plan).
 * GET /files/coinpay.html?planId= -> the plan's payment page: it opens a Razorpay order for the plan
 * (data/virtualpooja/orders.json, in memory; nothing marks it paid) and hands it to the app's checkout,
 * payment.startRazorpayPG(order {key, order_id, amount in paise, name, description, image, prefill,
 * notes}); an unknown plan answers 404.
 * POST /transactionHistory {startIndex, transactions} -> {tData (10 a page, newest first), walletSummary, loadMore, endIndex}.
 * POST /statistics {transactions} -> {poojaSummary (4 figures), poojaGodStats (poojas per god)}.
 * POST /updateCoins {transactions} -> {isSuccess}.
 */
public final class VirtualPoojaCoinsHandler {
    static final int PAGE = 10;

    private VirtualPoojaCoinsHandler() {
    }

    static void register(StubServer server) {
        server.route("/plans", r -> StubData.object("virtualpooja/plans").toString());
        server.route("/coinPurchase", VirtualPoojaCoinsHandler::coinPurchase);
        server.route("/files/coinpay.html", VirtualPoojaCoinsHandler::coinPayPage);
        server.route("/transactionHistory", VirtualPoojaCoinsHandler::history);
        server.route("/statistics", VirtualPoojaCoinsHandler::statistics);
        server.route("/updateCoins", r -> {
            JSONObject wallet = book(r);
            return new JSONObject().put("isSuccess", wallet != null).toString();
        });
    }

    private static JSONObject plan(int planId) throws Exception {
        JSONArray plans = StubData.object("virtualpooja/plans").getJSONArray("planList");
        for (int i = 0; i < plans.length(); i++) {
            if (plans.getJSONObject(i).getInt("planId") == planId) return plans.getJSONObject(i);
        }
        return null;
    }

    /** Books the request's transactions into the wallet and returns it. */
    static JSONObject book(StubRequest r) throws Exception {
        VirtualPoojaHandler.profile(r);
        JSONObject wallet = VirtualPoojaHandler.wallet(r);
        JSONObject body = new JSONObject(r.body.isEmpty() ? "{}" : r.body);
        JSONArray sent = body.optJSONArray("transactions");
        if (sent == null) return wallet;
        synchronized (wallet) {
            JSONObject paid = wallet.optJSONObject("payments");
            if (paid == null) wallet.put("payments", paid = new JSONObject());
            for (int i = 0; i < sent.length(); i++) {
                JSONObject t = sent.getJSONObject(i);
                if (!"credited".equals(t.optString("type"))) continue;
                JSONObject info = t.optJSONObject("paymentInfo");
                String paymentId = info == null ? "" : info.optString("razorpay_payment_id");
                JSONObject plan = plan(t.optInt("planId", -1));
                if (paymentId.isEmpty() || plan == null || paid.has(paymentId)) continue;
                paid.put(paymentId, t.optString("date"));
                wallet.put("coins", wallet.getInt("coins") + plan.getInt("coinCount"));
            }
        }
        return wallet;
    }

    static String coinPurchase(StubRequest r) throws Exception {
        JSONObject body = new JSONObject(r.body.isEmpty() ? "{}" : r.body);
        JSONObject plan = plan(body.optInt("planId", -1));
        JSONObject out = new JSONObject().put("isSuccess", plan != null);
        out.put("vpUrl", plan == null ? JSONObject.NULL : StubServer.start().url() + "/files/coinpay.html?planId=" + plan.getInt("planId"));
        return out.toString();
    }

    static String coinPayPage(StubRequest r) throws Exception {
        JSONObject plan = plan(r.intParam("planId", -1));
        r.contentType = "text/html; charset=utf-8";
        if (plan == null) {
            r.status = 404;
            return "<html><body>No such plan</body></html>";
        }
        JSONArray orders = StubData.array("virtualpooja/orders");
        JSONObject order;
        synchronized (orders) {
            int id = StubData.nextId(orders, "id");
            order = new JSONObject().put("key", "rzp_test_standin").put("order_id", "order_vp" + id)
                    .put("amount", String.valueOf(100 * Integer.parseInt(plan.getString("price").replaceAll("[^0-9]", ""))))
                    .put("name", "Virtual Pooja").put("description", plan.getInt("coinCount") + " coins").put("image", "")
                    .put("prefill", new JSONObject()).put("notes", new JSONObject().put("planId", plan.getInt("planId")));
            orders.put(new JSONObject().put("id", id).put("planId", plan.getInt("planId")).put("status", "created").put("order", order));
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head>"
                + "<body><p>" + plan.getInt("coinCount") + " coins, " + plan.getString("price") + "</p>"
                + "<script>\nvar order = " + order + ";\npayment.startRazorpayPG(JSON.stringify(order));\n</script></body></html>";
    }

    /** The wallet's booked items that moved coins, newest first, as CoinTransaction rows. */
    private static JSONArray rows(JSONObject wallet) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray stored = wallet.getJSONArray("transactions");
        for (int i = stored.length() - 1; i >= 0; i--) {
            JSONObject t = stored.getJSONObject(i);
            String type = t.optString("type");
            JSONObject row = new JSONObject().put("tDate", t.optString("date")).put("tType", type);
            if ("spent".equals(type)) {
                rows.put(row.put("title", "Pooja").put("coinCount", "-" + t.optInt("coinCount")));
            } else if ("reward".equals(type) && t.optBoolean("isClaim")) {
                rows.put(row.put("title", "Reward").put("coinCount", "+" + rewardCoins(t.optInt("rewardId"))));
            } else if ("credited".equals(type) && plan(t.optInt("planId", -1)) != null) {
                rows.put(row.put("title", "Coins purchased").put("coinCount", "+" + plan(t.optInt("planId")).getInt("coinCount")));
            }
        }
        return rows;
    }

    private static int rewardCoins(int rewardId) throws Exception {
        JSONObject cfg = StubData.object("virtualpooja/profile");
        for (String k : new String[]{"loginReward", "eventReward"}) {
            if (cfg.getJSONObject(k).getInt("rewardId") == rewardId) return cfg.getJSONObject(k).getInt("coins");
        }
        return 0;
    }

    static String history(StubRequest r) throws Exception {
        JSONObject wallet = book(r);
        JSONObject body = new JSONObject(r.body.isEmpty() ? "{}" : r.body);
        int start = Integer.parseInt(body.optString("startIndex", "0").trim().isEmpty() ? "0" : body.optString("startIndex", "0").trim());
        synchronized (wallet) {
            JSONArray rows = rows(wallet);
            JSONArray page = StubData.page(rows, start, PAGE);
            JSONObject out = new JSONObject();
            out.put("tData", page);
            out.put("walletSummary", new JSONObject().put("title", "Coin balance").put("value", wallet.getInt("coins")));
            out.put("loadMore", start + page.length() < rows.length());
            out.put("endIndex", start + page.length());
            return out.toString();
        }
    }

    static String statistics(StubRequest r) throws Exception {
        JSONObject wallet = book(r);
        JSONArray gods = StubData.array("virtualpooja/gods");
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        int spentCoins = 0;
        int rewards = 0;
        synchronized (wallet) {
            JSONArray stored = wallet.getJSONArray("transactions");
            for (int i = 0; i < stored.length(); i++) {
                JSONObject t = stored.getJSONObject(i);
                if ("spent".equals(t.optString("type"))) {
                    counts.merge(t.optInt("avatarId"), 1, Integer::sum);
                    spentCoins += t.optInt("coinCount");
                } else if ("reward".equals(t.optString("type")) && t.optBoolean("isClaim")) {
                    rewards++;
                }
            }
        }
        JSONArray godStats = new JSONArray();
        int total = 0;
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            total += e.getValue();
            JSONObject god = null;
            for (int i = 0; i < gods.length(); i++) {
                if (gods.getJSONObject(i).getInt("avatarId") == e.getKey()) god = gods.getJSONObject(i);
            }
            godStats.put(new JSONObject().put("poojaCount", e.getValue())
                    .put("gName", god == null ? "#" + e.getKey() : god.getString("gName"))
                    .put("vType", "pooja").put("gImg", god == null ? "" : god.getString("gImg"))
                    .put("isLocalRes", god != null));
        }
        JSONArray summary = new JSONArray()
                .put(new JSONObject().put("title", "Poojas").put("value", String.valueOf(total)))
                .put(new JSONObject().put("title", "Gods").put("value", String.valueOf(counts.size())))
                .put(new JSONObject().put("title", "Coins spent").put("value", String.valueOf(spentCoins)))
                .put(new JSONObject().put("title", "Rewards").put("value", String.valueOf(rewards)));
        return new JSONObject().put("poojaSummary", summary).put("poojaGodStats", godStats).toString();
    }
}
