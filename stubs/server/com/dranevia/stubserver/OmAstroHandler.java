// Stands in for the OTC server's OmAstro dashboard endpoint (/apps/api/get_omastro_dashboard.php) that omastro.OmAstroDashboard loads.
package com.dranevia.stubserver;

import org.json.JSONObject;

/**
 * POST appDetails, userDetails → {status, list[{title, subTitle, productId, sectionImg, viewType
 * (HV header, FVL/FVR/FVB cards), landing (D description, L product list, PA promo), priceText,
 * isAnimate, action}], hSettings, shareText, isDown} from data/omastro/dashboard.json. A request
 * without appDetails answers status E (the app closes the screen).
 */
public final class OmAstroHandler {
    private OmAstroHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/get_omastro_dashboard.php", r -> dashboard(server, r));
    }

    static String dashboard(StubServer server, StubRequest r) throws Exception {
        if (r.param("appDetails") == null || r.param("appDetails").isEmpty()) {
            return new JSONObject().put("status", "E").toString();
        }
        JSONObject answer = StubData.copy("omastro/dashboard");
        answer.put("status", "S");
        return answer.toString().replace("{base}", server.url());
    }
}
