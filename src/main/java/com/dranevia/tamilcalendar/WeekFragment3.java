/*
 * Fills one page with a weekday name plus the year, and with that weekday's day and night period
 * lists, each taken by the same index from parallel string arrays.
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

/**
 * One Gowri panchangam page: the day and night Gowri periods of one weekday (0 = Sunday), for the
 * year picked in GowriActivity. ENGLISH_VIEW chooses the language of the arrays.
 */
public class WeekFragment3 extends Fragment {

    /**
     * Index into every array in onCreateView; stays 0 when no arguments were set.
     */
    int weekIndex = 0;
    /**
     * Only shown next to the day name; the period lists are the same for every year.
     */
    int year = 0;
    boolean englishView = false;

    /**
     * Values go in the arguments Bundle, not fields, so they come back when the system re-creates
     * the fragment.
     */
    public static WeekFragment3 newInstance(int weekIndex, int year) {
        WeekFragment3 fragment = new WeekFragment3();
        Bundle args = new Bundle();
        args.putInt("weekIndex", weekIndex);
        args.putInt("year", year);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate, so onCreateView already knows which language's arrays to load.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        englishView = sharedPreferences.getBoolean("ENGLISH_VIEW", false);
        if (getArguments() != null) {
            weekIndex = getArguments().getInt("weekIndex", 0);
            year = getArguments().getInt("year", 0);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false, as the fragment manager attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_gowri_week, container, false);
        // The arrays are parallel by weekday; weekIndex must be below each one's length or the
        // lookup throws ArrayIndexOutOfBoundsException.
        String[] dayNames = getResources().getStringArray(englishView ? R.array.tabTitlesEnglish : R.array.tabTitles);
        String[] dayTimes = getResources().getStringArray(englishView ? R.array.gowri_day_en : R.array.gowri_day_ta);
        String[] nightTimes = getResources().getStringArray(englishView ? R.array.gowri_night_en : R.array.gowri_night_ta);

        ((TextView) rootView.findViewById(R.id.txtDay)).setText(dayNames[weekIndex] + " - " + year);
        ((TextView) rootView.findViewById(R.id.txtDayTitle)).setText(englishView ? R.string.gowri_day_title_en : R.string.gowri_day_title_ta);
        ((TextView) rootView.findViewById(R.id.txtDayList)).setText(dayTimes[weekIndex]);
        ((TextView) rootView.findViewById(R.id.txtNightTitle)).setText(englishView ? R.string.gowri_night_title_en : R.string.gowri_night_title_ta);
        ((TextView) rootView.findViewById(R.id.txtNightList)).setText(nightTimes[weekIndex]);
        return rootView;
    }
}
