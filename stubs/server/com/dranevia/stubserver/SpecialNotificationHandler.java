// Stands in for the OTC server's special notification lists (the list URL a SP_NA promo carries, /apps/api/get_special_list.php here) and favourites (/apps/api/get_fav_details.php) that specialnotification/SpecialNotification and CommonWebviewActivity call.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * get_special_list: POST (or GET) pData (the list's code, from the promo payload {url, pData,
 * canPost}), startIndex, appDetails, userDetails → {list[10 rows from startIndex: isHeading, tImg,
 * promoData, refId, and for isHeading N itemDetails{tm{nTitle, nDesc}, en{..}}], loadMore, endIndex,
 * contentShare{tm{shareText}, en{shareText}}} from data/special/lists.json.
 * get_fav_details: POST appDetails, refId, module (a list code, or any list when empty) → {list[the
 * record with that refId: cType, pDate, promoData, refId, tImg, itemDetails, vCode]} (empty list when
 * none has it).
 */
public final class SpecialNotificationHandler {
    static final int PAGE_SIZE = 10;

    private SpecialNotificationHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/get_special_list.php", r -> list(server, r));
        server.route("/apps/api/get_fav_details.php", r -> favourite(server, r));
    }

    static String list(StubServer server, StubRequest r) throws Exception {
        JSONObject list = StubData.object("special/lists").optJSONObject(r.param("pData"));
        JSONArray rows = list == null ? new JSONArray() : list.getJSONArray("items");
        int start = Math.max(0, r.intParam("startIndex", 0));
        JSONArray page = StubData.page(rows, start, PAGE_SIZE);
        JSONObject share = list == null
                ? new JSONObject().put("tm", new JSONObject().put("shareText", "")).put("en", new JSONObject().put("shareText", ""))
                : list.getJSONObject("contentShare");
        return new JSONObject().put("list", page).put("endIndex", start + page.length())
                .put("loadMore", start + page.length() < rows.length() ? "Y" : "N")
                .put("contentShare", share).toString().replace("{base}", server.url());
    }

    static String favourite(StubServer server, StubRequest r) throws Exception {
        int refId = r.intParam("refId", 0);
        String module = r.param("module");
        JSONObject lists = StubData.object("special/lists");
        JSONArray out = new JSONArray();
        for (java.util.Iterator<String> it = lists.keys(); it.hasNext(); ) {
            String code = it.next();
            if (!module.isEmpty() && !module.equals(code)) continue;
            JSONArray items = lists.getJSONObject(code).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject row = items.getJSONObject(i);
                if (row.optInt("refId") == refId && "N".equals(row.optString("isHeading"))) {
                    out.put(new JSONObject().put("cType", row.optString("cType", "SN")).put("pDate", row.optString("pDate"))
                            .put("promoData", row.get("promoData")).put("refId", refId).put("tImg", row.getString("tImg"))
                            .put("itemDetails", row.getJSONObject("itemDetails")).put("vCode", row.optInt("vCode", 1)));
                }
            }
        }
        return new JSONObject().put("list", out).toString().replace("{base}", server.url());
    }
}
