// Stands in for the Prime eBook endpoints that ebook/BookListFragment, FavoriteBooksFragment and FavoriteUpdater call (URL_PRIME /booklist, /favlist, /favlist/favupdate).
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * /booklist (startIndex): the catalogue rows (data/ebook/books.json: "T" section titles and "G"
 * books) PAGE at a time, as {loadMore "Y"/"N", endIndex, bData[]}.
 * /favlist (startIndex): the books marked favourite (data/ebook/favourites.json holds their bIds),
 * each with isFav "Y", as {loadMore, endIndex, favList[]}.
 * /favlist/favupdate (bId, isFav "Y"/"N"): adds or removes the book from the favourites and
 * answers {status "Y"}; an unknown bId answers {status "N"}.
 */
public final class EbookHandler {
    static final int PAGE = 4;

    private EbookHandler() {
    }

    public static void register(StubServer server) {
        server.route("/booklist", EbookHandler::bookList);
        server.route("/favlist", EbookHandler::favList);
        server.route("/favlist/favupdate", EbookHandler::favUpdate);
    }

    static String bookList(StubRequest r) throws Exception {
        JSONArray all = StubData.array("ebook/books");
        int start = r.intParam("startIndex", 0);
        JSONArray page = StubData.page(all, start, PAGE);
        int end = start + page.length();
        return new JSONObject().put("loadMore", end < all.length() ? "Y" : "N").put("endIndex", end)
                .put("bData", page).toString();
    }

    static String favList(StubRequest r) throws Exception {
        JSONArray favs = StubData.array("ebook/favourites");
        JSONArray books = new JSONArray();
        synchronized (favs) {
            for (int i = 0; i < favs.length(); i++) {
                JSONArray hit = StubData.where(StubData.array("ebook/books"), "bId", favs.getString(i));
                if (hit.length() > 0) books.put(new JSONObject(hit.getJSONObject(0).toString()).put("isFav", "Y"));
            }
        }
        int start = r.intParam("startIndex", 0);
        JSONArray page = StubData.page(books, start, PAGE);
        int end = start + page.length();
        return new JSONObject().put("loadMore", end < books.length() ? "Y" : "N").put("endIndex", end)
                .put("favList", page).toString();
    }

    static String favUpdate(StubRequest r) throws Exception {
        String bId = r.param("bId", "");
        if (StubData.where(StubData.array("ebook/books"), "bId", bId).length() == 0 || bId.isEmpty()) {
            return new JSONObject().put("status", "N").toString();
        }
        JSONArray favs = StubData.array("ebook/favourites");
        synchronized (favs) {
            for (int i = favs.length() - 1; i >= 0; i--) {
                if (favs.getString(i).equals(bId)) favs.remove(i);
            }
            if ("Y".equalsIgnoreCase(r.param("isFav", ""))) favs.put(bId);
        }
        return new JSONObject().put("status", "Y").toString();
    }
}
