// Stands in for the OTC server's promo pop-up page (PopUpActivity's "tamilcalendar/v2/ads/popup.php").
package com.dranevia.stubserver;

import org.json.JSONObject;

/**
 * GET /tamilcalendar/v2/ads/popup.php?networkType=&width=&height= : the current pop-up
 * (data/ads/popup.json) as an HTML page sized to the width and height sent, with its "#blank" web
 * link and "#store" Play link that PopUpActivity's WebViewClient intercepts. A network type the
 * pop-up is not meant for gets an empty page.
 */
public final class PopupHandler {
    private PopupHandler() {
    }

    static void register(StubServer server) {
        server.route("/tamilcalendar/v2/ads/popup.php", PopupHandler::page);
    }

    static String page(StubRequest r) throws Exception {
        JSONObject popup = StubData.object("ads/popup");
        r.contentType = "text/html; charset=utf-8";
        String network = r.params.getOrDefault("networkType", "");
        boolean shown = false;
        for (int i = 0; i < popup.getJSONArray("networkTypes").length(); i++) {
            if (popup.getJSONArray("networkTypes").getString(i).equalsIgnoreCase(network)) shown = true;
        }
        if (!shown) {
            return "<html><body></body></html>";
        }
        int width = Integer.parseInt(r.params.getOrDefault("width", "0"));
        int height = Integer.parseInt(r.params.getOrDefault("height", "0"));
        return "<html><body style=\"margin:0\"><div id=\"popup\" data-id=\"" + popup.getInt("popupId")
                + "\" style=\"width:" + width + "px;height:" + height + "px\">"
                + "<h2>" + popup.getString("title") + "</h2>"
                + "<a href=\"" + popup.getString("link") + "\">More</a> "
                + "<a href=\"http://" + popup.getString("store") + "\">Install</a>"
                + "</div></body></html>";
    }
}
