// Stands in for the gallery pages that a GALLERYV1 promo's value names ({url, params}) and slider/carouselActivity loads.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * get_gallery: POST appDetails, userDetails, params ({"galleryId": ..}) → {title, sharePos,
 * galleryData[{gallery{image, bottomText, textColor, bg, bgColor, fontSize}, promoData{actionType,
 * data{textShare, shareText, ..}}}]} from data/gallery/galleries.json; an unknown id answers an
 * empty gallery.
 */
public final class GalleryHandler {

    private GalleryHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps_v1/api/get_gallery.php", r -> gallery(server, r));
    }

    static String gallery(StubServer server, StubRequest r) throws Exception {
        JSONObject g = StubData.object("gallery/galleries").optJSONObject(r.jsonParam("params").optString("galleryId"));
        if (g == null) {
            g = new JSONObject().put("title", "").put("sharePos", "bottom").put("galleryData", new JSONArray());
        }
        return g.toString().replace("{base}", server.url());
    }
}
