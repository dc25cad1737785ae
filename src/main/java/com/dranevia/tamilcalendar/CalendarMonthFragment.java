/*
 * Loads one month's fasting-day labels from the app's local data store and shows them in a
 * language-specific calendar layout. newInstance stores the month and year numbers as fragment
 * arguments. onCreate reads the ENGLISH_VIEW preference and opens the store. It fetches a JSON
 * record for that month, year and language, then copies its "date" object into a list of string
 * maps. onCreateView inflates the Tamil or English layout, binds twelve text views and fills them
 * from that list, so onCreate must run first.
 */
package com.dranevia.tamilcalendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.dranevia.utils.AppDataStore;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CalendarMonthFragment extends Fragment {
    /**
     * Month and year are kept as decimal strings because getFastingJson takes them in that form.
     */
    String month;
    String year;
    /**
     * Set once in onCreate, this flag chooses both the language code sent to the store and the
     * layout inflated in onCreateView.
     */
    boolean english;
    View rootView;
    TextView dateTextView;
    TextView poTextView;
    TextView kaTextView;
    TextView shvTextView;
    TextView prvTextView;
    TextView chTextView;
    TextView schTextView;
    TextView ekTextView;
    TextView srTextView;
    TextView shtTextView;
    TextView prtTextView;
    TextView tvTextView;

    /**
     * Raw list of HashMap<String, String>, one map per pass of the loop in onCreate; populateViews
     * casts each element back to HashMap.
     */
    ArrayList dayEntries = null;

    /**
     * The numbers travel in the arguments bundle rather than in fields, so a fragment the
     * framework recreates can read them again in onCreate.
     */
    public static CalendarMonthFragment newInstance(int month_nr, int year_nr) {
        CalendarMonthFragment frag = new CalendarMonthFragment();
        Bundle args = new Bundle();
        args.putInt("month", month_nr);
        args.putInt("year", year_nr);
        frag.setArguments(args);
        return (frag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        english = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("ENGLISH_VIEW", false);
        if (getArguments() != null) {
            // If the bundle lacks a key, the value becomes "0"; if there are no arguments at all,
            // month and year stay null and are passed to the store as null.
            month = String.valueOf(getArguments().getInt("month", 0));
            year = String.valueOf(getArguments().getInt("year", 0));
        }
        FragmentActivity activity = requireActivity();
        // The database opened here is closed after the catch block, so any Exception thrown while
        // parsing still reaches closeDatabase.
        AppDataStore store = new AppDataStore(activity, getActivity());
        store.openDatabase();
        try {
            JSONObject fasting;
            dayEntries = null;
            dayEntries = new ArrayList<HashMap<String, String>>();
            String lang = "en";
            if (!english)
                lang = "tm";
            fasting = store.getFastingJson(month, year, lang);
            // The "date" field holds JSON as text, so it is parsed into a second JSONObject before
            // its keys are read.
            JSONObject dateObject = new JSONObject(fasting.getString("date"));
            int length = dateObject.length();
            // Each pass reads the same twelve keys from the same object, so every map is
            // identical. A missing key makes getString throw JSONException, which ends the loop at
            // its first pass and leaves the list empty. For example, a "date" object with twelve
            // keys yields thirteen equal maps.
            for (int m = 0; m <= length; m++) {
                HashMap<String, String> map = new HashMap<>();
                String A = dateObject.getString("A");
                map.put("A", A);
                String PO = dateObject.getString("PO");
                map.put("PO", PO);
                String KA = dateObject.getString("KA");
                map.put("KA", KA);
                String SHV = dateObject.getString("SHV");
                map.put("SHV", SHV);
                String SCH = dateObject.getString("SCH");
                map.put("SCH", SCH);
                String SR = dateObject.getString("SR");
                map.put("SR", SR);
                String CH = dateObject.getString("CH");
                map.put("CH", CH);
                String EK = dateObject.getString("EK");
                map.put("EK", EK);
                String PRV = dateObject.getString("PRV");
                map.put("PRV", PRV);
                String SHT = dateObject.getString("SHT");
                map.put("SHT", SHT);
                String PRT = dateObject.getString("PRT");
                map.put("PRT", PRT);
                String TV = dateObject.getString("TV");
                map.put("TV", TV);
                dayEntries.add(map);
            }
        } catch (
                Exception e) {
            // After a failure, maps already added stay in dayEntries; populateViews then writes
            // text only if at least twelve of them exist.
            e.printStackTrace();
        }
        store.closeDatabase();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts must define all twelve view ids, since each one is looked up and then used
        // without a null check.
        if (!english)

            rootView = inflater.inflate(R.layout.calendar_tamil2, container, false);
        else
            rootView = inflater.inflate(R.layout.calendar_english2, container, false);
        dateTextView = rootView.findViewById(R.id.dateTextView);
        poTextView = rootView.findViewById(R.id.poTextView);
        kaTextView = rootView.findViewById(R.id.kaTextView);
        shvTextView = rootView.findViewById(R.id.shvTextView);
        prvTextView = rootView.findViewById(R.id.prvTextView);
        chTextView = rootView.findViewById(R.id.chTextView);
        schTextView = rootView.findViewById(R.id.schTextView);
        ekTextView = rootView.findViewById(R.id.ekTextView);
        srTextView = rootView.findViewById(R.id.srTextView);
        shtTextView = rootView.findViewById(R.id.shtTextView);
        prtTextView = rootView.findViewById(R.id.prtTextView);
        tvTextView = rootView.findViewById(R.id.tvTextView);
        populateViews();

        return rootView;
    }

    /**
     * Reads entries 0 to 11 when dayEntries holds at least twelve maps, else leaves the views as
     * inflated. The loop makes length +
     * 1 of them, which needs at least eleven keys in "date". Because all entries are equal, the
     * index chosen for each field does not change the text.
     */
    public void populateViews() {
        if (dayEntries == null || dayEntries.size() < 12)
            return;
        dateTextView.setText((CharSequence) ((HashMap) dayEntries.get(0)).get("A"));

        poTextView.setText((CharSequence) ((HashMap) dayEntries.get(1)).get("PO"));
        kaTextView.setText((CharSequence) ((HashMap) dayEntries.get(2)).get("KA"));
        shvTextView.setText((CharSequence) ((HashMap) dayEntries.get(3)).get("SHV"));
        prvTextView.setText((CharSequence) ((HashMap) dayEntries.get(8)).get("PRV"));
        chTextView.setText((CharSequence) ((HashMap) dayEntries.get(6)).get("CH"));
        schTextView.setText((CharSequence) ((HashMap) dayEntries.get(4)).get("SCH"));
        ekTextView.setText((CharSequence) ((HashMap) dayEntries.get(7)).get("EK"));
        srTextView.setText((CharSequence) ((HashMap) dayEntries.get(5)).get("SR"));
        shtTextView.setText((CharSequence) ((HashMap) dayEntries.get(9)).get("SHT"));
        prtTextView.setText((CharSequence) ((HashMap) dayEntries.get(10)).get("PRT"));
        tvTextView.setText((CharSequence) ((HashMap) dayEntries.get(11)).get("TV"));
    }
}
