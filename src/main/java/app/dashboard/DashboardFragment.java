/*
 * Builds the main dashboard grid from a bundled JSON file and adds a slider row, taken from the
 * network when online and from a cached copy otherwise. onCreateView reads preferences, fills the
 * items list through loadGridSections, then either posts a slider request or applies the cached
 * slider, and last creates the three-column grid. Slider data always goes to index 1 of items.
 * Offline it is inserted there; a later network response replaces that entry and refreshes the
 * adapter. A successful online response is also cached for offline use, and it may carry API keys
 * that are saved to preferences.
 */
package app.dashboard;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.slider.SliderItem;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.OpenAssetFile;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment {

    private RecyclerView recyclerView;
    UrlProvider serverUrls;
    private GridDashboardAdapter adapter;
    private boolean englishView = false;
    /**
     * GridDashboardAdapter keeps this same list reference, so changes made here appear once the
     * adapter is notified.
     */
    private ArrayList items =  new ArrayList<>();
    private int gridItemHeight;
    SharedPreferences prefs;
    String networkStatus;
    String omAstroSubtitle;
    String sliderData = "";
    /**
     * Volley success callback; a null or empty body is ignored, leaving the slider already at
     * index 1 in place.
     */
    private void onSliderResponse(String response) {
        if(response != null && !response.isEmpty())
            applySliderData(response,onlineTag);
    }

    private static void onSliderError(VolleyError error) {
    }
    /**
     * These tags tell applySliderData where the data came from: network data is cached, replaces
     * index 1 and refreshes the grid, while stored data is only inserted at index 1.
     */
    String onlineTag = "ONLINE";
    String offlineTag = "OFFLINE";
    private void setupGrid() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireActivity(), 3); // Here 3 is no of column
        adapter = new GridDashboardAdapter(requireActivity(), items, this.gridItemHeight);
        // With three columns, a two-span row leaves one column free, and the next one-span section
        // fills it when it fits on that line.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Om Shop and slider rows span two columns
                if(adapter.getItemViewType(position) == 0 ||
                        adapter.getItemViewType(position) == 1)
                    return 2;
                else
                    return 1;
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // The span lookup reads the adapter field when layout runs, so the field must be assigned
        // above before that happens.
        recyclerView.setAdapter(adapter);
    }

    private void loadGridSections() {
        DashboardItem item;
        // Each entry of "list" needs sectionTitle with en and tm objects, plus sectionIcon,
        // sectionCode and isSlider. A missing key throws JSONException, which ends parsing and
        // keeps the items already added.
        String json = OpenAssetFile.readJsonData(requireActivity(), "otc_modern_dash_grid.json");
        JSONObject root = null;
        JSONArray list = null;
        try {
            root = new JSONObject(json);
            list = root.getJSONArray("list");
            int length = list.length();
            JSONObject entry = null;
            for (int i = 0; i < length; i++) {
                item = new DashboardItem();
                JSONObject titleJson = list.getJSONObject(i);
                titleJson = titleJson.getJSONObject("sectionTitle");
                titleJson = englishView ? titleJson.getJSONObject("en") : titleJson.getJSONObject("tm");
                entry = list.getJSONObject(i);
                item.setIcon(entry.getString("sectionIcon"));
                String sectionCode = entry.getString("sectionCode");
                item.setSectionCode(sectionCode);
                if(sectionCode.equalsIgnoreCase("OMSHOP")&&!englishView){
                    // A backslash in a title becomes a line break; in the Tamil view the shop
                    // section also gets a fixed English suffix.
                    item.setTitle(titleJson.getString("title").replace("\\","\n").concat("(Om Spiritual Shop)"));
                } else
                    item.setTitle(titleJson.getString("title").replace("\\","\n"));
                item.setSliderFlag(entry.getString("isSlider"));
                this.items.add(item);
            }
            // When online, the cached or sample slider is inserted at index 1 now, so the network
            // response later has a slider entry at index 1 to replace instead of overwriting a
            // grid section.
            if(networkStatus.equalsIgnoreCase(onlineTag)) {
                sliderData = prefs.getString("SLIDER_DATA_PREF", getResources().getString(R.string.sample_data));
                applySliderData(sliderData,offlineTag);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Only non-empty keys overwrite the stored values. If places_api_key is absent, the exception
     * also skips the youtube key.
     */
    public void saveApiKeys(String response){
        try {
            JSONObject data = new JSONObject(response);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences((getActivity()));
            if(!data.getString("places_api_key").isEmpty())
                pref.edit().putString("otc_places_api_key", data.getString("places_api_key")).apply();
            if(!data.getString("youtube_api_key").isEmpty())
                pref.edit().putString("otc_youtube_api_key", data.getString("youtube_api_key")).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            this.gridItemHeight = getArguments().getInt("gridItemHeight");
        }
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        englishView = appPrefs.getBoolean("ENGLISH_VIEW", false);
        this.serverUrls = new UrlProvider(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        networkStatus = NetworkUtils.getNetworkStatus(requireActivity());
        prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        omAstroSubtitle = prefs.getString("OMASTRO_SUBTITLE", requireActivity().getResources().getString(R.string.omastro_subtitle_1));
        // The items field outlives the view, so it is cleared to keep a recreated view from
        // listing every section twice.
        items.clear();
        loadGridSections();
        // Online, loadGridSections has already placed the cached slider. Offline, the cached
        // slider (or the sample string when none is stored) is inserted here before the grid
        // exists; that branch never touches the adapter.
        if(networkStatus.equalsIgnoreCase(onlineTag))
            fetchSliderData();
        else {
            sliderData = prefs.getString("SLIDER_DATA_PREF", getResources().getString(R.string.sample_data));
            applySliderData(sliderData, offlineTag);
        }
        setupGrid();
        return rootView;
    }

    public void fetchSliderData() {
        String url = this.serverUrls.getUrlForKey("OTC") + "/apps_v1/api/get_dashboard_slider.php";
        StringRequest getSliderReq = new StringRequest(Request.Method.POST, url, (Response.Listener<String>) response -> DashboardFragment.this.onSliderResponse(response), error -> onSliderError(error)) {
            @Override
            protected Map getParams() {
                Map<String, String> params = new HashMap<>();
                UserInfoProvider userInfoProvider = new UserInfoProvider(DashboardFragment.this.getActivity());
                params.put("appDetails", userInfoProvider.getAppInfoJson());
                params.put("userDetails", userInfoProvider.getUserInfoJson());
                params.put("purchaseDetails", userInfoProvider.getPurchasedJson());
                return params;
            }
        };
        VolleyManager.getInstance(getActivity()).addRequestWithTag(getSliderReq, "SLIDER_DATA");
    }

    /**
     * Expects {sliderData:[...]}, where each entry holds en and tm objects with an image, plus
     * promoData and sliderAnalytics with value and canTrack. An empty array, or a parse error in
     * any entry, leaves items unchanged.
     */
    public void applySliderData(String response,String networkStatus) {
        ArrayList results = new ArrayList<>();
        DashboardItem sliderItems = new DashboardItem();
        try {
            JSONObject data = new JSONObject(response);
            JSONArray sliderData = data.getJSONArray("sliderData");
            int length = sliderData.length();
            SliderItem sliderItem;
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    JSONObject sliderRes = sliderData.getJSONObject(i);
                    sliderRes = englishView ? sliderRes.getJSONObject("en") : sliderRes.getJSONObject("tm");
                    String cardData = sliderRes.getString("image");
                    String promoTag = sliderData.getJSONObject(i).getString("promoData");
                    JSONObject analyticsData = sliderData.getJSONObject(i).getJSONObject("sliderAnalytics");
                    sliderItem = new SliderItem();
                    sliderItem.setImage(cardData);
                    sliderItem.setPromoData(promoTag);
                    sliderItem.setAnalyticsValue(analyticsData.getString("value"));
                    sliderItem.setCanTrack(analyticsData.getString("canTrack"));
                    results.add(sliderItem);
                }
            }
            if(results.size() != 0) {
                if(networkStatus.equalsIgnoreCase(onlineTag)) {
                    // Only network data is cached, so the offline path replays the last successful
                    // response.
                    prefs.edit().putString("SLIDER_DATA_PREF", response).apply();
                    sliderItems.setSectionCode("SLIDER");
                    sliderItems.setSliderFlag("Y");
                    sliderItems.setSubItems(results);
                    // Replaces the slider placed at index 1 by loadGridSections and redraws the
                    // whole grid; this needs the adapter that setupGrid builds.
                    items.set(1, sliderItems);
                    adapter.notifyDataSetChanged();
                }
                else if(networkStatus.equalsIgnoreCase(offlineTag)) {
                    sliderItems.setSectionCode("SLIDER");
                    sliderItems.setSliderFlag("Y");
                    sliderItems.setSubItems(results);
                    // Inserted rather than set, because in this path no slider is in items yet.
                    // The adapter is not notified, since both callers run before setupGrid.
                    items.add(1, sliderItems);
                }
            }
            // API keys are saved only from network responses, never from the cached copy.
            if(networkStatus.equalsIgnoreCase(onlineTag)&&data.has("apiKey")) {
                saveApiKeys(data.getJSONObject("apiKey").toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

  }
