// Stands in for the OTC server's bottom-sheet promo endpoint (/apps/api/bottomSheetPromo.php) that api2.ApiRequester.requestOfferDetails calls for the day view (section DV) and month view (section MV).
package com.dranevia.stubserver;

import org.json.JSONObject;

/**
 * POST section, appDetails, userDetails, cacheTag → {canShow, cacheTag, imgUrl, btnName,
 * promoData{actionType, data}} from data/offers/bottom_sheet.json (one offer a section). The app
 * stores the cacheTag it got and sends it back: a client that sends the offer's own tag has seen it
 * (canShow N); a section without an offer answers canShow N.
 */
public final class OfferHandler {
    private OfferHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/bottomSheetPromo.php", r -> offer(server, r));
    }

    static String offer(StubServer server, StubRequest r) throws Exception {
        JSONObject offer = StubData.copy("offers/bottom_sheet").optJSONObject(r.param("section"));
        if (offer == null) {
            return new JSONObject().put("canShow", "N").put("cacheTag", r.param("cacheTag")).toString();
        }
        if (offer.getString("cacheTag").equals(r.param("cacheTag"))) offer.put("canShow", "N");
        return offer.toString().replace("{base}", server.url());
    }
}
