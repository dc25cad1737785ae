// Stands in for the promo list pages that a promo's value names ({url, pData, canPost}) and promolist/PromoListFragment loads.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * get_promo_list: POST (or GET) pData (the list's code), appDetails, userDetails → {contact{phone,
 * email, web: {show, btnText, promoData}}, list[{title, subTitle, btnText, image, promoData}]} from
 * data/promolist/lists.json; an unknown code answers an empty list.
 */
public final class PromoListHandler {

    private PromoListHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/get_promo_list.php", r -> list(server, r));
    }

    static String list(StubServer server, StubRequest r) throws Exception {
        JSONObject list = StubData.object("promolist/lists").optJSONObject(r.param("pData", ""));
        if (list == null) {
            JSONObject hidden = new JSONObject().put("show", "N").put("btnText", "");
            list = new JSONObject().put("contact", new JSONObject().put("phone", hidden).put("email", hidden).put("web", hidden))
                    .put("list", new JSONArray());
        }
        return list.toString().replace("{base}", server.url());
    }
}
