/*
 * Shows a list of help-and-support questions in a RecyclerView. The list comes from one of three
 * sources: the bundled asset, a cached copy in the app's files directory, or a POST to the server.
 * onCreate picks the source by comparing two version preferences. A server reply goes through
 * handleResponse, which caches it and records its version. A network error goes to onSupportError,
 * which falls back to the cache and then to the asset. Every path appends parsed entries to the
 * one items list the adapter reads, and then notifies the adapter.
 */
package com.dranevia.tamilcalendar.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.OpenAssetFile;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;

import model.SupportItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtcSupportActivity extends AppCompatActivity {

    /**
     * The same list object is handed to SupportAdapter, so the adapter always shows its current
     * contents. parseSupportList only appends to it, so each load adds to whatever entries are
     * already there.
     */
    private ArrayList items = new ArrayList<>();
    RecyclerView recyclerView;
    TextView emptyTitle;
    TextView emptyMessage;
    SupportAdapter adapter;
    UserInfoProvider deviceInfo;
    SharedPreferences prefs;
    /**
     * One name serves two places: the cached copy under getFilesDir() and the bundled asset read
     * through OpenAssetFile.
     */
    static String supportFileName = "support.json";

    /**
     * Sizes the buffer from available() and fills it with a single read, then decodes it with the
     * platform default charset. A missing or unreadable file gives null, so callers treat both
     * null and empty as "no cache".
     */
    public static String readSavedSupport(Context context) {
        try {
            File file = new File(context.getFilesDir().getPath() + "/" + supportFileName);
            FileInputStream fis = new FileInputStream(file);
            int fileSize = fis.available();
            byte[] fileContents = new byte[fileSize];
            fis.read(fileContents);
            fis.close();
            return new String(fileContents);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Volley success callback. If the list already holds entries, its last entry is removed, and
     * the adapter is told, before the reply is parsed.
     */
    private void handleResponse(String response) {
        if (items.size() == 0) {
            findViewById(R.id.pb_loading).setVisibility(View.GONE);
        }
        if (items.size() != 0) {
            items.remove(items.size() - 1);
            adapter.notifyItemRemoved(items.size());
        }
        // countBefore lets the code tell whether this reply actually produced entries. For
        // example, with 0 entries before and 5 parsed, 5 > 0, so the cache file is rewritten and
        // LAST_SUPPORT_DATA_VERSION catches up to SUPPORT_DATA_VERSION. The next onCreate then
        // reads the cache instead of fetching again. A reply that parses to nothing leaves the old
        // cache and version as they were.
        if (response != null) {
            int countBefore = items.size();
            parseSupportList(response);
            if (items.size() > countBefore) {
                // Cache the fresh response and remember which data version it belongs to
                deleteSupportFile();
                writeSupportFile(this, response);
                prefs.edit()
                        .putInt("LAST_SUPPORT_DATA_VERSION", prefs.getInt("SUPPORT_DATA_VERSION", 0))
                        .apply();
            }
            // The error text stays visible only while nothing at all has been parsed.
            TextView tvError = findViewById(R.id.text_error);
            if (items.size() == 0) {
                tvError.setVisibility(View.VISIBLE);
                tvError.setText(R.string.something_wrong_try_again);
            } else {
                tvError.setVisibility(View.GONE);
            }
        } else if (items.size() == 0) {
            findViewById(R.id.pb_loading).setVisibility(View.GONE);
            findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
            showEmptyState();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Volley error callback. A null or empty cache falls through to the bundled asset, so the
     * screen ends up filled either way, unless both sources fail to parse.
     */
    private void onSupportError(VolleyError error) {
        // Fall back to the cached copy, or to the bundled asset if nothing is cached
        String json = readSavedSupport(this);
        if (json != null && !json.isEmpty()) {
            parseSupportList(json);
            findViewById(R.id.pb_loading).setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            findViewById(R.id.pb_loading).setVisibility(View.GONE);
            parseSupportList(OpenAssetFile.readJsonData(this, supportFileName));
            adapter.notifyDataSetChanged();
        }
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    /**
     * promoData is the JSON string that parseSupportList stored for the entry. An actionType of
     * "NO", in any case, means the tap does nothing. A missing key throws JSONException, which is
     * logged and the tap is ignored.
     */
    private void onItemClicked(SupportItem supportItem) {
        try {
            JSONObject json = new JSONObject(supportItem.getPromoData());
            String actionType = json.getString("actionType");
            if (!actionType.equalsIgnoreCase("NO")) {
                String data = json.getString("data");
                new PromoFunction().setPromotion(actionType, data, this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showEmptyState() {
        emptyTitle.setText(R.string.empty_kovilthitham_title);
        emptyMessage.setText(R.string.empty_kovilthitham_message);
    }

    /**
     * FileWriter without append truncates any existing file. IOExceptions are swallowed, which
     * leaves the file absent. In that case the next onCreate with matching versions finds no cache
     * and requests the data again.
     */
    public static void writeSupportFile(Context context, String data) {
        try {
            Writer fw = new FileWriter(context.getFilesDir().getPath() + "/" + supportFileName);
            fw.write(data);
            fw.flush();
            fw.close();
        } catch (IOException e) {
        }
    }

    /**
     * Retries only while the list is empty. It shows the progress bar and hides the empty layout
     * before the request, and handleResponse or onSupportError hides the bar again.
     */
    private void retryIfEmpty() {
        if (items.size() == 0) {
            findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_empty).setVisibility(View.GONE);
            requestSupportData();
        }
    }

    /**
     * Builds the URL from the server base stored under key "OTC" plus the API path. The request is
     * tagged "SUPPORT" in the shared Volley queue. Volley delivers the callbacks on the main
     * thread, so they can touch views directly.
     */
    public void requestSupportData() {
        String serverUrl = new UrlProvider(this).getUrlForKey("OTC");
        String apiPath = "/apps/api/get_support.php";

        String url = serverUrl + apiPath;
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                response -> handleResponse(response),
                error -> onSupportError(error)) {
            // Volley calls this while building the POST body. deviceInfo is assigned in onCreate
            // before any request is queued, so it is set by the time this runs.
            @Override
            protected Map getParams() {
                Map params = new HashMap();
                params.put("appDetails", deviceInfo.getAppInfoJson());
                params.put("userDetails", deviceInfo.getUserInfoJson());
                return params;
            }
        };

        VolleyManager.getInstance(this).addRequestWithTag(stringRequest, "SUPPORT");
    }

    /**
     * Expects {"list":[{"ques","ans","btnText","promoData":{...}}]}. If a record fails, the
     * JSONException stops the loop but keeps the records added before it. For example, if the
     * third record lacks "btnText", the first two stay in items.
     */
    public void parseSupportList(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArrays = jsonObject.getJSONArray("list");
            int len = jsonArrays.length();
            for (int i = 0; i < len; i++) {
                SupportItem supportItem = new SupportItem();
                JSONObject records = jsonArrays.getJSONObject(i);
                supportItem.setQuestion(records.getString("ques"));
                supportItem.setAnswer(records.getString("ans"));
                supportItem.setButtonText(records.getString("btnText"));
                supportItem.setPromoData(records.getJSONObject("promoData").toString());
                items.add(supportItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called before writeSupportFile so the new reply replaces the old cache.
     */
    public void deleteSupportFile() {
        File path = getFilesDir();
        File file = new File(path, supportFileName);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontScaleHelper fontScaleHelper = new FontScaleHelper(this);
        fontScaleHelper.applyFontScale(getResources().getConfiguration());

        setContentView(R.layout.activity_otc_support);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is blanked so only the custom toolbar_title text shows.
        getSupportActionBar().setTitle("");
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText(R.string.txt_help_support);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onNavigationClick(v));

        deviceInfo = new UserInfoProvider(this);

        emptyTitle = findViewById(R.id.text_emptySubtitle);
        emptyMessage = findViewById(R.id.text_emptyMessage);
        recyclerView = findViewById(R.id.rv_items);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter receives the items list itself, which is why the parse paths only need
        // notifyDataSetChanged afterwards.
        adapter = new SupportAdapter(this, items);
        recyclerView.setAdapter(adapter);
        emptyMessage.setOnClickListener(view -> retryIfEmpty());
        adapter.setClickListener(supportItem -> onItemClicked(supportItem));

        // Version 0 means bundled data only; a changed version forces a refetch, otherwise use the cache
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Worked cases: version 3 with last 3 and a cache present parses the cache with no network
        // call. Version 4 with last 3 fetches, and a successful reply sets last to 4. Version 0
        // always uses the asset, even if a cache exists.
        int dataVersion = prefs.getInt("SUPPORT_DATA_VERSION", 0);
        int lastDataVersion = prefs.getInt("LAST_SUPPORT_DATA_VERSION", 0);
        if (dataVersion == 0) {
            parseSupportList(OpenAssetFile.readJsonData(this, supportFileName));
            findViewById(R.id.pb_loading).setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else if (dataVersion != lastDataVersion) {
            requestSupportData();
        } else {
            String temp = readSavedSupport(this);
            if (temp != null && !temp.isEmpty()) {
                parseSupportList(temp);
                findViewById(R.id.pb_loading).setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            } else {
                requestSupportData();
            }
        }
    }
}
