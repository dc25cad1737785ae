/*
 * Shows the available tools as a three-column grid. onCreateView picks English or Tamil from the
 * ENGLISH_VIEW preference, sets the section title, turns each entry of the tools_list.json asset
 * into a ToolItem, and builds the RecyclerView only after the whole list parses. A tap on a cell
 * reaches onToolClicked through the adapter's listener and is passed on to the host activity,
 * which onAttach keeps as the ToolsNavigator.
 */
package com.dranevia.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.OpenAssetFile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolListFragment extends Fragment {

    private RecyclerView toolsList;
    private ArrayList tools;
    private boolean englishView;
    ToolsNavigator navigator;

    /**
     * On Tool Click
     * */
    private void onToolClicked(View view, int postion) {
        // The position indexes the same list given to the adapter, so it maps directly to the
        // tapped ToolItem.
        navigator.onToolSelected((ToolItem) tools.get(postion));
    }
    private void setupRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(requireActivity(),3);
        toolsList.setLayoutManager(layoutManager);
        toolsList.setHasFixedSize(true);
        // The decoration reads its span count from this GridLayoutManager, so the 3 above also
        // decides where row-end and last-row dividers fall.
        toolsList.addItemDecoration(new GridDividerDecoration(requireActivity()));
        ToolAdapter toolAdapter = new ToolAdapter(tools, requireActivity());
        toolsList.setAdapter(toolAdapter);
        toolAdapter.setOnItemClickListener((view, position) -> onToolClicked(view, position));

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ToolsNavigator, otherwise this cast throws when the
        // fragment is attached.
        Activity activity = (Activity) context;
        if(activity != null) {
            this.navigator = (ToolsNavigator) activity;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tools_list, container, false);
        toolsList = rootView.findViewById(R.id.tools_list_view);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);
        TextView titleTextView = rootView.findViewById(R.id.sectionTextView);
        titleTextView.setText(getResources().getString(englishView? R.string.title_tools_en : R.string.title_tools_tm));
        String data = OpenAssetFile.readJsonData(requireActivity(),"tools_list.json");
        try {
            // Expects a top-level "tList" array whose entries carry tCode, tIcon and either
            // title.en.tName or title.tm.tName.
            JSONArray array = new JSONObject(data).getJSONArray("tList");
            int total = array.length();
            tools = new ArrayList();
            ToolItem item;
            for(int i = 0; i < total; i++) {
                item = new ToolItem();
                JSONObject tObj = array.getJSONObject(i);
                String title = tObj.getJSONObject("title").getJSONObject(englishView? "en" : "tm").getString("tName");
                String code = tObj.getString("tCode");
                String icon = tObj.getString("tIcon");
                item.setTitle(title); item.setIcon(icon); item.setCode(code);
                tools.add(item);
            }
            setupRecyclerView();
        } catch (JSONException e) {
            // One malformed entry ends the whole loop, so the grid is never set up and the screen
            // shows no tools.
            e.printStackTrace();
        }
        return rootView;
    }
}
