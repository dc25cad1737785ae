/*
 * Pages wallpapers into a three-column grid. onCreate asks for the first page, the adapter's
 * load-more callback asks for later ones, and onWallpapers appends each response. Two fields carry
 * the paging state between these calls: endIndex, which is the next start, and the server's
 * loadMore flag. Requests share one tag so that onDestroy can cancel the ones still pending.
 */
package com.dranevia.wallpaper;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Wallpapers as a grid of thumbnails, a page at a time from get_wallpapers.php; more load as the
 * list nears its end, and a thumbnail opens the picture (WallpaperLargeView).
 */
public class WallpaperActivity extends AppCompatActivity {

    /**
     * Sent as the limit with every request; the next start still comes from the server's endIndex.
     */
    private static final int PAGE_SIZE = 12;

    private final ArrayList<WallpaperItem> wallpapers = new ArrayList<>();
    private WallpaperActivityAdapter adapter;
    private ProgressBar progressBar;
    private TextView messageView;
    /**
     * Compared with "Y" ignoring case; it starts as "Y" and changes only when a response parses.
     */
    private String loadMore = "Y";
    /**
     * Sent as startIndex; 0 asks for the first page, and each parsed page replaces it with the
     * server's endIndex.
     */
    private int endIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        findViewById(R.id.finish_button).setOnClickListener(v -> finish());
        progressBar = findViewById(R.id.progressBar);
        messageView = findViewById(R.id.nodata);
        RecyclerView recyclerView = findViewById(R.id.wallpaper_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new WallpaperActivityAdapter(this, wallpapers, recyclerView);
        recyclerView.setAdapter(adapter);
        // Skipped while the list is empty, so the first load started below isn't doubled. The
        // insert is posted to the RecyclerView rather than made inside the adapter's callback. The
        // null entry marks the pending page until onWallpapers removes it.
        adapter.setOnLoadMoreListener(() -> {
            if (loadMore.equalsIgnoreCase("Y") && !wallpapers.isEmpty()) {
                recyclerView.post(() -> {
                    wallpapers.add(null);
                    adapter.notifyItemInserted(wallpapers.size() - 1);
                    loadWallpapers();
                });
            }
        });
        loadWallpapers();
    }

    private void loadWallpapers() {
        String url = new UrlProvider(this).resolveUrl("OTC") + "/apps/api/get_wallpapers.php";
        // A failed request also reaches onWallpapers, with null, so the placeholder is still
        // removed and the parse fails into the catch.
        StringRequest request = new StringRequest(Request.Method.POST, url,
                this::onWallpapers, error -> onWallpapers(null)) {
            // Volley reads these fields when it sends the request, so startIndex is endIndex as it
            // stands at that moment.
            @Override
            protected Map<String, String> getParams() {
                UserInfoProvider userInfo = new UserInfoProvider(WallpaperActivity.this);
                Map<String, String> params = new HashMap<>();
                params.put("appDetails", userInfo.getAppInfoJson());
                params.put("startIndex", String.valueOf(endIndex));
                params.put("limit", String.valueOf(PAGE_SIZE));
                return params;
            }
        };
        VolleyManager.getInstance(this).addRequestWithTag(request, "WALLPAPER_LIST");
    }

    private void onWallpapers(String response) {
        progressBar.setVisibility(View.GONE);
        // Drops the placeholder before appending; its old index equals the new size. For example,
        // 13 entries with null at 12 become 12, and index 12 is reported removed.
        if (!wallpapers.isEmpty() && wallpapers.get(wallpapers.size() - 1) == null) {
            wallpapers.remove(wallpapers.size() - 1);
            adapter.notifyItemRemoved(wallpapers.size());
        }
        try {
            JSONObject json = new JSONObject(response);
            JSONArray list = json.getJSONArray("wallpapers");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                wallpapers.add(new WallpaperItem(item.getInt("imageId"), item.getString("thumbUrl"), item.getString("imageUrl")));
            }
            loadMore = json.getString("loadMore");
            endIndex = json.getInt("endIndex");
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
            if (wallpapers.isEmpty()) showMessage(R.string.wallpaper_none);
        } catch (Exception e) {
            e.printStackTrace();
            // setLoaded runs on both paths. The failure message shows only when nothing is listed,
            // so a failed later page leaves the grid as it was.
            adapter.setLoaded();
            if (wallpapers.isEmpty()) showMessage(R.string.oss_msg_failed_load_data);
        }
    }

    private void showMessage(int messageId) {
        messageView.setText(messageId);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("WALLPAPER_LIST");
    }
}
