/*
 * Shows one tharapalan tab. Three header labels appear in English or Tamil depending on the
 * ENGLISH_VIEW preference. Below them is a list of stars parsed from the JSON string passed
 * through newInstance. That string is one entry from the activity's list, and its "data" array
 * yields the StarInfo rows handed to TharapalanAdapter.
 */
package com.dranevia.tamilcalendar.tharapalan;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TharapalanFragment extends Fragment {
    private ArrayList<StarInfo> stars;

    /**
     * Data and position go into the arguments bundle so they are still available if the
     * FragmentManager recreates the fragment.
     */
    public static Fragment newInstance(int i, String data) {
        Fragment fragment = new TharapalanFragment();
        Bundle args = new Bundle();
        args.putString("data", data);
        args.putInt("position", i);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle icicle) {
        View v = layoutInflater.inflate(R.layout.fragment_tharapalan, viewGroup, false);

        RecyclerView recyclerView = v.findViewById(R.id.rv_items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        JSONObject jObj = null;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The preference is read each time the view is created, so a changed language takes effect
        // the next time this view is built.
        boolean englishView = sharedPref.getBoolean("ENGLISH_VIEW", false);

        TextView tamilMontInEnglish = v.findViewById(R.id.txt_tamilMontInEnglish);
        if (englishView) {
            tamilMontInEnglish.setText(getResources().getString(R.string.english_title_tamil_month));
        } else {
            tamilMontInEnglish.setText(getResources().getString(R.string.tamil_title_tamil_month));
        }

        TextView englishMontTamil = v.findViewById(R.id.txt_englishMontInTamil);
        if (englishView) {
            englishMontTamil.setText(getResources().getString(R.string.english_title_english_month));
        } else {
            englishMontTamil.setText(getResources().getString(R.string.tamil_title_english_month));
        }
        TextView starName = v.findViewById(R.id.txt_starHeaderName);
        if (englishView) {
            starName.setText(getResources().getString(R.string.english_title_tharapalan_starname));
        } else {
            starName.setText(getResources().getString(R.string.tamil_title_tharapalan_starname));
        }

        // getArguments is non-null only for fragments built through newInstance.
        String jsonData = this.getArguments().getString("data");
        // An empty string, which the activity passes when its list lacked an entry, skips parsing.
        // Only the headers appear.
        if (jsonData != null && !jsonData.isEmpty()) {
            try {
                jObj = new JSONObject(jsonData);
                JSONArray list = jObj.getJSONArray("data");
                int len = list.length();
                stars = new ArrayList<StarInfo>();
                for (int i = 0; i < len; i++) {
                    JSONObject jo = list.getJSONObject(i);
                    StarInfo star = new StarInfo();
                    // The star name and palan must be present under the language object. num and
                    // isHighLight are read with optString, which gives "" when they are absent,
                    // matching StarInfo's defaults and the adapter's "Y" check.
                    star.setStarName(jo.getJSONObject(englishView ? "en" : "tm").getString("starName"));
                    star.setPalan(jo.getJSONObject((englishView ? "en" : "tm")).getString("palan"));
                    star.setNum(jo.optString("num"));
                    star.setHighlight(jo.optString("isHighLight"));
                    stars.add(star);
                }
                TharapalanAdapter adapter = new TharapalanAdapter(stars, getActivity());
                recyclerView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return v;
    }
}
