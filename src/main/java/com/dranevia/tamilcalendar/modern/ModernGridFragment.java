/*
 * Builds the dashboard grid screen. onCreateView loads the fixed sections from a bundled JSON
 * asset into gridItems and inserts a slider row at index 1 from cached or default slider JSON. It
 * then creates the RecyclerView and ModernGridAdapter over that same list. When the device reports
 * ONLINE, fetchSliderData posts device details to the server; the response replaces the slider
 * entry, refreshes the cached copy in preferences and stores any API keys it carries. Because the
 * adapter shares gridItems, changes to the list show after notifyDataSetChanged.
 */
package com.dranevia.tamilcalendar.modern;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.slider.SliderItem;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.OpenAssetFile;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.NetworkUtils2;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModernGridFragment extends Fragment{
    private RecyclerView recyclerView;
    private ModernGridAdapter gridAdapter;
    private int gridItemHeight;
    private boolean isEnglish =false;
    String sliderData="";
    UrlProvider serverConfig;
    /**
     * connectionStatus holds the string returned by NetworkUtils2.isOnline and is compared,
     * ignoring case, against onlineStatus.
     */
    String connectionStatus, onlineStatus="ONLINE", offlineStatus="OFFLINE", omastroSubtitle;

    SharedPreferences prefs;

    private ArrayList<DashboardItem> gridItems=new ArrayList<>();


    /**
     * Clears gridItems first, so calling it again rebuilds the list instead of appending to it.
     */
    private void loadSections() {
        gridItems.clear();
        String jsonData = OpenAssetFile.readJsonData(requireActivity(), "otc_modern_dash_grid.json");
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray jsonArray = jsonObject.getJSONArray("list");

            DashboardItem menuItem;

            for (int i = 0; i < jsonArray.length(); i++) {
                menuItem = new DashboardItem();
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                // Each entry needs sectionTitle with an "en" or "tm" object matching the language,
                // plus sectionIcon, sectionCode and isSlider. A missing key throws, which ends the
                // loop but keeps the entries already added.
                JSONObject jsonObjectTxt = jsonObject1.getJSONObject("sectionTitle").getJSONObject(isEnglish?"en":"tm");
                menuItem.setSectionIcon(jsonObject1.getString("sectionIcon"));
                String sectionCode = jsonObject1.getString("sectionCode");
                menuItem.setSectionCode(sectionCode);
                if(sectionCode.equalsIgnoreCase("OMASTRO")){
                    // A backslash in the title becomes a line break, so "A\B" shows as two lines;
                    // OMASTRO also gets the stored or default subtitle appended directly after the
                    // title.
                    menuItem.setTitle(jsonObjectTxt.getString("title").replace("\\","\n").concat(omastroSubtitle));
                }else{
                    menuItem.setTitle(jsonObjectTxt.getString("title").replace("\\","\n"));
                }
                menuItem.setIsSlider(jsonObject1.getString("isSlider"));
                gridItems.add(menuItem);
            }

            // When online, the cached slider is inserted now at index 1, and the network response
            // later overwrites that entry in place; when offline, onCreateView inserts it instead.
            if (connectionStatus.equalsIgnoreCase(onlineStatus)) {
                sliderData = prefs.getString("SLIDER_DATA_PREF", getResources().getString(R.string.dafault_slider_data));
                loadSliderData(sliderData,offlineStatus);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void setupRecycler() {

        GridLayoutManager layoutManager = new GridLayoutManager(requireActivity(), 3);
        gridAdapter = new ModernGridAdapter(requireActivity(),gridItems, gridItemHeight);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Of the three columns, view types 0 (OMASTRO) and 1 (slider) span two and all
                // others span one, so a slider and one single tile together fill a row.
                return (gridAdapter.getItemViewType(position) ==
                        0 || gridAdapter.getItemViewType(position) ==

                        1) ? 2 : 1;
            }
        });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Keeps up to 20 off-screen item views without recycling them, so scrolling back reuses
        // them without a rebind and slider rows keep their position.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        recyclerView.setAdapter(gridAdapter);
    }

    /**
     * Parses slider JSON into SliderItems. Each entry needs a language object with "image", plus
     * "promoData" and a "sliderAnalytics" object holding "value" and "canTrack". A missing key
     * abandons the whole slider, because items reach the grid only after the loop.
     */
    public void loadSliderData(String data, String status) {
        ArrayList<SliderItem> horizontalListData = new ArrayList<>();
        DashboardItem menuItem = new DashboardItem();
        try {
            JSONObject object = new JSONObject(data);
            JSONArray sliderDataArray = object.getJSONArray("sliderData");

            if (sliderDataArray.length() > 0) {
                for (int i = 0; i < sliderDataArray.length(); i++) {
                    JSONObject jsonObject = sliderDataArray.getJSONObject(i);
                    JSONObject languageObject = jsonObject.getJSONObject(isEnglish ? "en" : "tm");
                    String imageUrl = languageObject.getString("image");
                    String promoData = jsonObject.getString("promoData");
                    JSONObject analyticsData = jsonObject.getJSONObject("sliderAnalytics");
                    SliderItem sliderItem = new SliderItem();

                    sliderItem.setImage(imageUrl);
                    sliderItem.setPromoData(promoData);
                    sliderItem.setAnalyticsValue(analyticsData.getString("value"));
                    sliderItem.setCanTrack(analyticsData.getString("canTrack"));
                    horizontalListData.add(sliderItem);
                }
            }

            // An empty sliderData array leaves the grid unchanged, and only a non-empty online
            // response is cached. The online branch replaces index 1 and notifies the adapter. The
            // offline branch inserts at index 1 without notifying, because it runs before
            // setupRecycler creates the adapter.
            if(horizontalListData.size() !=0) {
                if (status.equalsIgnoreCase(onlineStatus)) {

                    // Cache the latest slider data
                    prefs.edit().putString("SLIDER_DATA_PREF", data).apply();
                    menuItem.setSectionCode("SLIDER");
                    menuItem.setIsSlider("Y");
                    menuItem.setSliderList(horizontalListData);
                    gridItems.set(1, menuItem);
                    gridAdapter.notifyDataSetChanged();
                } else if (status.equalsIgnoreCase(offlineStatus)) {
                    menuItem.setSectionCode("SLIDER");
                    menuItem.setIsSlider("Y");
                    menuItem.setSliderList(horizontalListData);
                    gridItems.add(1, menuItem);
                }
            }
            // API keys are taken only from server responses, never from cached or default data.
            if(status.equalsIgnoreCase(onlineStatus) && object.has("apiKey")){
                saveApiKeys(object.getJSONObject("apiKey").toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each key is stored under its own preference name only when non-empty. A missing field
     * throws, and since places_api_key is read first, its absence also stops youtube_api_key from
     * being stored.
     */
    public void saveApiKeys(String data){

        try {
            JSONObject keyObject = new JSONObject(data);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getLifecycleActivity());
            if(!keyObject.getString("places_api_key").isEmpty()){
                prefs.edit().putString("otc_places_api_key",keyObject.getString("places_api_key")).apply();
            }

            if(!keyObject.getString("youtube_api_key").isEmpty()){
                prefs.edit().putString("otc_youtube_api_key",keyObject.getString("youtube_api_key")).apply();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Without arguments gridItemHeight stays 0, and the adapter derives every cell size from
        // it.
        if (getArguments() != null) {
            gridItemHeight = getArguments().getInt("gridItemHeight");
        }

        isEnglish = PreferenceManager.getDefaultSharedPreferences(getLifecycleActivity()).getBoolean("ENGLISH_VIEW",false);
        serverConfig = new UrlProvider(getLifecycleActivity());
        View view = inflater.inflate(R.layout.otc_modern_fragment_gridlayout,container, false);
        recyclerView = view.findViewById(R.id.modern_grid_recylerview);
        // The connection status is read once here. It decides whether loadSections inserts the
        // cached slider and whether a network fetch is started.
        connectionStatus = NetworkUtils2.isOnline(requireActivity());

        prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        omastroSubtitle = prefs.getString("OMASTRO_SUBTITLE", requireActivity().getResources().getString(R.string.omastro_service_price));
        loadSections();
        if (connectionStatus.equalsIgnoreCase(onlineStatus)) {
            fetchSliderData();
        } else {
            sliderData = prefs.getString("SLIDER_DATA_PREF", getResources().getString(R.string.dafault_slider_data));
            loadSliderData(sliderData,offlineStatus);
        }


        // The adapter is created last so that it wraps the gridItems already filled above. The
        // fetch response arrives later, once gridAdapter exists for loadSliderData to notify.
        setupRecycler();
        return view;
    }

    public void fetchSliderData() {
        String url =
                serverConfig.resolveUrl("OTC")+ "/apps_v1/api/get_dashboard_slider.php";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // A null or empty response is ignored, as are request errors below, so the cached
                // slider stays in place.
                if ((response != null) && !response.isEmpty()) {
                    loadSliderData(response, onlineStatus);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                UserInfoProvider deviceInfo = new UserInfoProvider(getLifecycleActivity());
                params.put("appDetails", deviceInfo.getAppInfoJson());
                params.put("userDetails", deviceInfo.getUserInfoJson());
                params.put("purchaseDetails", deviceInfo.getPurchasedJson());
                return params;
            }

        };
        VolleyManager.getInstance(getLifecycleActivity()).addRequestWithTag(strReq, "SLIDER_DATA");
    }
}
