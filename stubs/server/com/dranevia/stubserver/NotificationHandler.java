// Stands in for the NOTIFICATION_LIST server's article/notification feed (/apps/api_v1/get_categories_list.php, /apps/api_v1/get_notification_list.php) that articlelist/repository/NotificationRepository calls, and the OTC server's older list (/apps/api/get_notification_list.php) of archive/NotificationFragment.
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
 * The older /apps/api/get_notification_list.php: POST startIndex, appDetails, userDetails → {list[10
 * of the same items from startIndex as {cType, pDate, canShowFav, promoData, refId, tImg,
 * itemDetails{isSpecial, tm{nTitle, nDesc}, en{..}}, vCode}], loadMore, endIndex}.
 */
public final class NotificationHandler {
    static final int PAGE_SIZE = 10;

    private NotificationHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api_v1/get_categories_list.php", NotificationHandler::categories);
        server.route("/apps/api_v1/get_notification_list.php", r -> list(server, r));
        server.route("/apps/api/get_notification_list.php", r -> olderList(server, r));
    }

    static String olderList(StubServer server, StubRequest r) throws Exception {
        JSONArray all = StubData.array("notifications/articles");
        int start = Math.max(0, r.intParam("startIndex", 0));
        JSONArray page = StubData.page(all, start, PAGE_SIZE);
        JSONArray list = new JSONArray();
        for (int i = 0; i < page.length(); i++) {
            JSONObject a = page.getJSONObject(i);
            JSONObject details = new JSONObject().put("isSpecial", "N");
            for (String lang : new String[]{"tm", "en"}) {
                JSONObject d = a.getJSONObject("itemDetails").getJSONObject(lang);
                details.put(lang, new JSONObject().put("nTitle", d.getString("title")).put("nDesc", d.getString("desc")));
            }
            list.put(new JSONObject().put("isAds", "N").put("cType", a.getString("itemType")).put("pDate", a.getString("pDate"))
                    .put("canShowFav", "Y").put("promoData", a.getJSONObject("promoAction").toString())
                    .put("refId", a.getInt("refId")).put("tImg", a.getString("img")).put("itemDetails", details)
                    .put("vCode", a.getInt("vCode")));
        }
        return new JSONObject().put("list", list).put("endIndex", start + page.length())
                .put("loadMore", start + page.length() < all.length() ? "Y" : "N")
                .toString().replace("{base}", server.url());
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
