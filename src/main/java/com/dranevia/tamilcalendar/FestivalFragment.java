/*
 * Shows one list of festivals for a chosen index and year, fetched from the app database in the
 * language set by the ENGLISH_VIEW preference. newInstance packs the index and year into the
 * arguments. onCreate reads them and loads the list before any view exists. onCreateView binds
 * that list to a FestivalAdapter and scrolls to the first entry not before today in the current
 * year, and when the index is 3 it also shows a today heading.
 */
package com.dranevia.tamilcalendar;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.dranevia.utils.AppDataStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

public class FestivalFragment extends Fragment {

    ArrayList festivals;
    int festivalIndex = 0;
    boolean englishView = false;
    View rootView;
    int year=0;

    /**
     * Arguments survive fragment recreation, which is why the values travel in a Bundle rather
     * than as constructor fields.
     */
    public static FestivalFragment newInstance(int index, int selectedYear) {
        FestivalFragment fragment = new FestivalFragment();
        Bundle args = new Bundle();
        args.putInt("festivalIndex", index);
        args.putInt("year", selectedYear);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        englishView = sharedPreferences.getBoolean("ENGLISH_VIEW", false);

        // Without arguments, festivalIndex and year stay 0.
        if (getArguments() != null) {
            festivalIndex = getArguments().getInt("festivalIndex", 0);
            year = getArguments().getInt("year", 0);
        }

        AppDataStore appDataStore = new AppDataStore(requireActivity(), requireActivity());
        // The store is opened before the query and closed right after it, so the whole list is
        // loaded during onCreate.
        appDataStore.openDatabase();

        if (englishView) {
            // The query takes the index plus one, so index 0 asks for 1.
            festivals = appDataStore.getFestivals(festivalIndex+1,year, "en");
        } else {
            festivals = appDataStore.getFestivals(festivalIndex+1,year, "tm");
        }

        appDataStore.closeDatabase();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_festivals, container, false);

        TextView textTodayTitle = rootView.findViewById(R.id.txtTodayTitle);

        if(festivalIndex==3){
            textTodayTitle.setVisibility(View.VISIBLE);

            if (englishView) {
                textTodayTitle.setText(R.string.today_festivals_en);

            } else {
                textTodayTitle.setText(R.string.today_festivals);
            }

        }

        FestivalAdapter adapter = new FestivalAdapter(requireActivity(), festivals);
        ListView listView = rootView.findViewById(R.id.list);
        // calling our custom adapter
        listView.setAdapter(adapter);

        //FIND THE INDEX APPLICABLE FOR THE CURRENT DATE - USE IT TO AUTO SCROLL DOWN
        int max = festivals.size();
        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.DAY_OF_YEAR);
        Calendar cal2 = Calendar.getInstance();
        // yr comes from the current date, so only entries in this year can be selected.
        int yr = cal.get(Calendar.YEAR);
        for(int pos = 0; pos<max; pos++) {
            HashMap fest = (HashMap) festivals.get(pos);
            String dateStr = (String) fest.get("date");
            Objects.requireNonNull(dateStr);
            // Dates are day, month and year joined by "-": "14-01-2024" gives day 14, month index
            // 0 (Calendar months start at 0) and year 2024.
            String[] dateSplit = dateStr.split("-");
            int day = Integer.parseInt(dateSplit[0]);
            int month = Integer.parseInt(dateSplit[1]) - 1;
            int calYear = Integer.parseInt(dateSplit[2]);
            cal2.set(Calendar.DATE, day);
            cal2.set(Calendar.MONTH, month);
            cal2.set(Calendar.YEAR, calYear);
            // The list is walked in order and the first entry on or after today's day of year in
            // the current year is selected; if none matches, the list stays at the top.
            if(cal2.get(Calendar.DAY_OF_YEAR) >= today && yr==cal2.get(Calendar.YEAR)) {
                listView.setSelection(pos);
                break;
            }
        }

        return rootView;
    }
}
