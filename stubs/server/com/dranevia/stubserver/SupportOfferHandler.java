// Stands in for the OTC server's help Q&A (/apps/api/get_support.php, support/OtcSupportActivity) and offers wall (/apps/api/get_offers.php, offer/OfferWall).
package com.dranevia.stubserver;

import org.json.JSONObject;

/**
 * get_support: POST appDetails, userDetails → {list[{ques, ans, btnText, promoData{actionType, data}}]}
 * from data/support/questions.json. get_offers: POST appDetails, userDetails → {data{adSettings,
 * adRequestCnt, list[{isAd, order, lang, type, assets{img}, action{actionType, data}}]}} from
 * data/offers/wall.json (every language; the app keeps the rows of its own language "tm"/"en").
 */
public final class SupportOfferHandler {
    private SupportOfferHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/get_support.php",
                r -> new JSONObject().put("list", StubData.array("support/questions")).toString());
        server.route("/apps/api/get_offers.php", r -> offers(server, r));
    }

    static String offers(StubServer server, StubRequest r) throws Exception {
        JSONObject wall = StubData.copy("offers/wall");
        return new JSONObject().put("data", wall).toString().replace("{base}", server.url());
    }
}
