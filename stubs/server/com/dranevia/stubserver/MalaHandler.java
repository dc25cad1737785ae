// Stands in for the OTC server's mala counter remote config (/sampleportal/apps/api/get_mm_remoteconfig.php) that mala/MalaMainDashboard calls.
package com.dranevia.stubserver;

/**
 * POST appDetails, userDetails → {ENABLE_IN_HOUSE_ADS, IN_HOUSE_ADS_DATA{rudraCTitle, rudraCSubTitle,
 * rudraCImage, infoText, rudraList[{rudraTitle, originalPrice, offerPrice, isShowPrice, rudraInfo,
 * rudraImage, action{actionType, data}}]}} from data/mala/remoteconfig.json.
 */
public final class MalaHandler {
    private MalaHandler() {
    }

    static void register(StubServer server) {
        server.route("/sampleportal/apps/api/get_mm_remoteconfig.php",
                r -> StubData.copy("mala/remoteconfig").toString().replace("{base}", server.url()));
    }
}
