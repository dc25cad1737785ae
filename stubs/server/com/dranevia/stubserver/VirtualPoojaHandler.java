// Stands in for the virtual pooja server (URL_VIRTUAL_POOJA, Retrofit ApiService): the user's coin wallet and profile.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

/**
 * POST /profile {transactions[TransactionItem], appDetails, userDetails (JSON text with phone)}.
 * The wallet of the user's phone (data/virtualpooja/wallets.json, kept in memory; a new phone starts
 * with the configured coins) takes the sent transactions once each: "spent" takes coinCount off,
 * a claimed "reward" adds that reward's coins, and any reward answered (claimed or skipped) is
 * not offered again that day (login) or for that event. Answers ProfileResponse: the wallet's
 * coins, whether transactions were stored, the rewards still open, and from
 * data/virtualpooja/profile.json the pooja cost, default (event) god, chanting flag and timings.
 */
public final class VirtualPoojaHandler {
    private VirtualPoojaHandler() {
    }

    static void register(StubServer server) {
        server.route("/profile", VirtualPoojaHandler::profile);
    }

    /** The wallet of the phone in userDetails, created on first sight. */
    static JSONObject wallet(StubRequest r) throws Exception {
        JSONObject body = new JSONObject(r.body.isEmpty() ? "{}" : r.body);
        JSONObject user = new JSONObject(body.optString("userDetails", "{}"));
        String phone = user.optString("phone");
        JSONArray wallets = StubData.array("virtualpooja/wallets");
        synchronized (wallets) {
            for (int i = 0; i < wallets.length(); i++) {
                if (wallets.getJSONObject(i).optString("phone").equals(phone)) return wallets.getJSONObject(i);
            }
            JSONObject w = new JSONObject().put("phone", phone)
                    .put("coins", StubData.object("virtualpooja/profile").getInt("startCoins"))
                    .put("transactions", new JSONArray()).put("answeredRewards", new JSONObject());
            wallets.put(w);
            return w;
        }
    }

    static String profile(StubRequest r) throws Exception {
        JSONObject cfg = StubData.object("virtualpooja/profile");
        JSONObject body = new JSONObject(r.body.isEmpty() ? "{}" : r.body);
        JSONArray sent = body.optJSONArray("transactions");
        if (sent == null) sent = new JSONArray();
        JSONObject wallet = wallet(r);
        JSONObject login = cfg.getJSONObject("loginReward");
        JSONObject event = cfg.getJSONObject("eventReward");
        String today = LocalDate.now().toString();
        synchronized (wallet) {
            JSONArray stored = wallet.getJSONArray("transactions");
            JSONObject answered = wallet.getJSONObject("answeredRewards");
            for (int i = 0; i < sent.length(); i++) {
                JSONObject t = sent.getJSONObject(i);
                String id = t.optString("transactionId", "");
                boolean seen = false;
                for (int j = 0; j < stored.length() && !id.isEmpty(); j++) {
                    if (id.equals(stored.getJSONObject(j).optString("transactionId"))) seen = true;
                }
                if (seen) continue;
                stored.put(t);
                String type = t.optString("type");
                if ("spent".equals(type)) {
                    wallet.put("coins", wallet.getInt("coins") - t.optInt("coinCount", 0));
                } else if ("reward".equals(type)) {
                    int rewardId = t.optInt("rewardId", -1);
                    JSONObject reward = rewardId == login.getInt("rewardId") ? login
                            : rewardId == event.getInt("rewardId") ? event : null;
                    if (reward == null) continue;
                    String key = reward == login ? "login" : "event:" + cfg.optString("eventId");
                    if (answered.has(key) && (reward != login || today.equals(answered.getString(key)))) continue;
                    answered.put(key, today);
                    if (t.optBoolean("isClaim")) wallet.put("coins", wallet.getInt("coins") + reward.getInt("coins"));
                }
            }
            boolean loginOpen = !today.equals(answered.optString("login"));
            boolean eventOpen = !cfg.optString("eventId").isEmpty() && !answered.has("event:" + cfg.optString("eventId"));

            JSONObject out = new JSONObject();
            out.put("isMaintenance", cfg.getBoolean("isMaintenance"));
            out.put("isProfileBlock", wallet.optBoolean("blocked"));
            out.put("showChanting", cfg.getBoolean("showChanting"));
            out.put("defaultGod", cfg.getJSONObject("defaultGod"));
            out.put("isDataStored", sent.length() > 0);
            out.put("coinReward", new JSONObject()
                    .put("login", reward(login, loginOpen))
                    .put("event", reward(event, eventOpen)));
            out.put("currentCoin", wallet.getInt("coins"));
            out.put("poojaCost", cfg.getInt("poojaCost"));
            out.put("eventName", cfg.opt("eventName"));
            out.put("eventId", cfg.opt("eventId"));
            out.put("poojaTimings", cfg.getJSONArray("poojaTimings"));
            return out.toString();
        }
    }

    private static JSONObject reward(JSONObject reward, boolean open) throws Exception {
        return new JSONObject().put("rewardId", reward.getInt("rewardId")).put("canClaim", open)
                .put("coinsAwarded", reward.getInt("coins"));
    }
}
