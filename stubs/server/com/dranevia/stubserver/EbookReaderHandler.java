// Stands in for the Prime eBook settings and reader endpoints that ebook/BookDashboard and BookReaderView call (URL_PRIME /booksettings, /readbook).
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

/**
 * /booksettings (appDetails, userDetails): how the dashboard opens (data/ebook/settings.json: lType
 * "BDASH" native list or "FSWEB" web page, url the page a non-member is sent to) with SUBSPATTERN
 * {value: the plan's expiry while the user's Prime plan (PrimeHandler) runs, else "NA"}.
 * /readbook (bId): the book's PDF ({base}/files/ebook_BID.pdf, read and share copy) and isFav
 * "Y"/"N" from the favourites; an unknown bId answers {status "N"}.
 */
public final class EbookReaderHandler {
    private EbookReaderHandler() {
    }

    public static void register(StubServer server) {
        server.route("/booksettings", r -> settings(server, r));
        server.route("/readbook", r -> readBook(server, r));
    }

    static String settings(StubServer server, StubRequest r) throws Exception {
        JSONObject sub = PrimeHandler.subscription(r.jsonParam("userDetails"));
        boolean running = sub != null && !LocalDate.parse(sub.getString("expiry")).isBefore(LocalDate.now());
        return StubData.copy("ebook/settings").put("SUBSPATTERN", new JSONObject().put("value", running ? sub.getString("expiry") : "NA"))
                .toString().replace("{base}", server.url());
    }

    static String readBook(StubServer server, StubRequest r) throws Exception {
        String bId = r.param("bId", "");
        if (bId.isEmpty() || StubData.where(StubData.array("ebook/books"), "bId", bId).length() == 0) {
            return new JSONObject().put("status", "N").toString();
        }
        JSONArray favs = StubData.array("ebook/favourites");
        boolean fav = false;
        synchronized (favs) {
            for (int i = 0; i < favs.length(); i++) fav |= favs.getString(i).equals(bId);
        }
        String pdf = server.url() + "/files/ebook_" + bId + ".pdf";
        return new JSONObject().put("bPdfUrl", pdf).put("bSharePdfUrl", pdf).put("isFav", fav ? "Y" : "N").toString();
    }
}
