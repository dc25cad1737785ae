/*
 * Shows dashboard sections as a single horizontally scrolling row. onCreateView reads the language
 * preference, inflates the layout and calls loadSections. loadSections parses a bundled JSON list
 * into DashboardItem entries, then attaches a DashboardAdapter using its "HL" horizontal-row
 * layout.
 */
package app.dashboard;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.utils.OpenAssetFile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HorizontalDashboardFragment extends Fragment {

    RecyclerView recyclerView;
    private ArrayList sections =  new ArrayList<>();
    private boolean englishView = false;
    private String layoutType = "HL";

    private void loadSections() {
        // The list field outlives the view, so clearing it keeps a recreated view from showing
        // each section twice.
        sections.clear();
        DashboardItem item;
        String json = OpenAssetFile.readJsonData(requireActivity(), "otc_modern_dash_horizonal_list.json");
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
                // Each entry needs sectionTitle with en and tm objects, plus sectionIcon and
                // sectionCode. Unlike the grid, titles are used as given, with no
                // backslash-to-newline conversion.
                titleJson = englishView ? titleJson.getJSONObject("en") : titleJson.getJSONObject("tm");
                entry = list.getJSONObject(i);
                item.setIcon(entry.getString("sectionIcon"));
                item.setSectionCode(entry.getString("sectionCode"));
                item.setTitle(titleJson.getString("title"));
                sections.add(item);
            }
            // The adapter is attached only after every entry parses; a JSONException skips this,
            // leaving the list without an adapter.
            setupRecyclerView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupRecyclerView() {
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        DashboardAdapter adapter = new DashboardAdapter(requireActivity(), sections,this.layoutType);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // englishView must be set before loadSections, which picks the title language from it.
        englishView = appPrefs.getBoolean("ENGLISH_VIEW", false);
        View rootView = inflater.inflate(R.layout.fragment_hzl_dashboard, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view_sections);
        loadSections();
        return rootView;
    }
}
