/*
 * Shows four text entries picked by one index from string arrays, in one of two layouts chosen by
 * the ENGLISH_VIEW preference. newInstance stores the index in the arguments. onCreate reads it
 * along with the preference and loads the arrays, choosing between two detail arrays by that
 * preference. onCreateView then fills the day, title, info and details views from the same
 * position in each array.
 */
package com.dranevia.tamilcalendar;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

public class WeekFragment2 extends Fragment {

    int weekIndex = 0;
    String[] dayNames;
    String[] dayInfo;
    String[] dayTitles;
    String[] dayDetails;
    boolean englishView = false;
    View rootView;

    public static WeekFragment2 newInstance(int weekIndex) {
        WeekFragment2 fragment = new WeekFragment2();
        Bundle args = new Bundle();
        args.putInt("weekIndex", weekIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        englishView = sharedPreferences.getBoolean("ENGLISH_VIEW", false);

        if (getArguments() != null) {
            // Without arguments, the index stays 0.
            weekIndex = getArguments().getInt("weekIndex", 0);
        }

        // All four arrays are read at the same index, so their entries must be in the same order
        // and each must hold at least weekIndex plus one items, or onCreateView throws
        // ArrayIndexOutOfBoundsException.
        dayNames = getResources().getStringArray(R.array.month_names);
        dayTitles = getResources().getStringArray(R.array.month_names1);
        dayInfo = getResources().getStringArray(R.array.month_names2);
        if (englishView) {
            dayDetails = getResources().getStringArray(R.array.month_names4);
        } else {
            dayDetails = getResources().getStringArray(R.array.month_names3);
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both layouts must contain all four text views looked up below.
        if (!englishView) {
            rootView = inflater.inflate(R.layout.fragment_weeks2, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_weeks2_en, container, false);
        }

        TextView textDay = rootView.findViewById(R.id.txtDay);
        TextView textTitle = rootView.findViewById(R.id.txtTitle);
        TextView textInfo = rootView.findViewById(R.id.txtInfo);
        TextView textDetails = rootView.findViewById(R.id.txtDetails);

        textDay.setText(dayNames[weekIndex]);
        textTitle.setText(dayTitles[weekIndex]);
        textInfo.setText(dayInfo[weekIndex]);
        textDetails.setText(dayDetails[weekIndex]);

        return rootView;
    }
}
