// Stands in for the wallpaper list endpoint (OTC server /apps/api/get_wallpapers.php) that com.dranevia.wallpaper.WallpaperActivity calls.
package com.dranevia.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * get_wallpapers.php: POST startIndex, limit, appDetails → {status:"success", wallpapers:[{imageId,
 * thumbUrl, imageUrl}] from startIndex (limit of them), loadMore:"Y"/"N", endIndex}; data
 * data/wallpaper/wallpapers.json ({base}/files/ pictures).
 */
public final class WallpaperHandler {
    private WallpaperHandler() {
    }

    static void register(StubServer server) {
        server.route("/apps/api/get_wallpapers.php", r -> {
            JSONArray all = StubData.array("wallpaper/wallpapers");
            int from = r.intParam("startIndex", 0);
            JSONArray page = StubData.page(all, from, r.intParam("limit", 12));
            int end = from + page.length();
            return new JSONObject().put("status", "success").put("wallpapers", page)
                    .put("loadMore", end < all.length() ? "Y" : "N").put("endIndex", end)
                    .toString().replace("{base}", server.url());
        });
    }
}
