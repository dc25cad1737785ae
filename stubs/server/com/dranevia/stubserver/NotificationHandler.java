// Stands in for the NOTIFICATION_LIST server's article/notification feed (/apps/api_v1/get_categories_list.php, /apps/api_v1/get_notification_list.php) that articlelist/repository/NotificationRepository calls.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

/**
 * get_categories_list: POST appDetails, userDetails → {status:"S", token, categories[{catId, name,
 * isSelected}]}; the token is issued per device (appDetails.deviceId) and kept.
 * get_notification_list: POST appDetails, userDetails, catId, startIndex (+ header Authorization:
 * Bearer token) → {status, articleList[10 items from startIndex whose catIds hold catId; catId 0 =
 * all], loadMore "Y"/"N"}. Items: id, itemType (LA/MA/SA/TC/CV), img, isAnimate, vCode,
 * itemDetails{tm{title,desc}, en{..}}, pDate, canShowShare, shareText, isAd, canShowBtn, btnText,
 * promoAction{actionType, data}, tags{list[{catId,name}]}, cvList{list[..]}, cNavType, isPremiumCon, refId.
 */
public final class NotificationHandler {
    static final int PAGE_SIZE = 10;

    private NotificationHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api_v1/get_categories_list.php", NotificationHandler::categories);
        server.route("/apps/api_v1/get_notification_list.php", r -> list(server, r));
    }

    static String categories(StubRequest r) throws Exception {
        String device = r.jsonParam("appDetails").optString("deviceId");
        JSONObject tokens = StubData.object("notifications/tokens");
        String token;
        synchronized (tokens) {
            token = tokens.optString(device);
            if (token.isEmpty()) {
                token = UUID.randomUUID().toString();
                tokens.put(device, token);
            }
        }
        return new JSONObject()
                .put("status", "S")
                .put("token", token)
                .put("categories", StubData.array("notifications/categories"))
                .toString();
    }

    static String list(StubServer server, StubRequest r) throws Exception {
        int catId = r.intParam("catId", 0);
        int start = r.intParam("startIndex", 0);
        JSONArray all = StubData.array("notifications/articles");
        JSONArray matching = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            JSONArray cats = item.optJSONArray("catIds");
            boolean in = catId == 0;
            for (int c = 0; !in && cats != null && c < cats.length(); c++) in = cats.getInt(c) == catId;
            if (in) {
                JSONObject copy = new JSONObject(item.toString());
                copy.remove("catIds");
                matching.put(copy);
            }
        }
        JSONArray page = StubData.page(matching, start, PAGE_SIZE);
        boolean more = start + page.length() < matching.length();
        return new JSONObject()
                .put("status", "S")
                .put("articleList", page)
                .put("loadMore", more ? "Y" : "N")
                .toString().replace("{base}", server.url());
    }
}
