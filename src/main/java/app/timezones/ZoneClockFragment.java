/*
 * Shows the saved time zones as clock rows, with the device's own zone and raw GMT offset at the
 * top. Saved ids come from default shared preferences under SavedZoneIDs, a comma-separated string
 * with a built-in default when nothing is saved. The add button and empty text open the zone
 * picker through the host activity. Deleting a row removes it from the list and rewrites the saved
 * string. onAttach requires the host activity to implement ToolsNavigator.
 */
package app.timezones;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tools.ToolsNavigator;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import com.dranevia.tamilcalendar.R;

public class ZoneClockFragment extends Fragment
 {
    private String tag = "MainActivity";
    /**
     * This matches the picker's default, so both screens show the same zones before anything is
     * saved.
     */
    private String defaultZoneIds = "America/New_York,Europe/London,Singapore,Asia/Kuala_Lumpur,Asia/Dubai";

    View rootView;
    SharedPreferences prefs;
    Context context;

    ArrayList savedZones = new ArrayList();
    ArrayList rawZoneIds = new ArrayList();

    /**
     * Assigned in onAttach, so it is set before any click handler can use it.
     */
    ToolsNavigator host;

    ZoneClockAdapter adapter;
    TextView emptyText;
    ImageView emptyImage;

    boolean englishView;
    ///////////////////////////Clock related
    private long baseTime;
    private TextView titleText;
    private TextView gmtOffsetText;
    private TextView zoneIdText;
    private TextClock localClock;
    private TextClock referenceClock;
    private Calendar calendar;
    private ArrayList allZones;
    private ArrayList displayedZones;

    private void onEmptyTextClick(View v) {
        host.openZoneSelector();
    }

    private void onAddButtonClick(View v) {

        host.openZoneSelector();
    }


    /**
     * Must run after rootView is inflated and both TextClocks are found, which is why onCreateView
     * calls it last.
     */
    private void updateLocalClock() {
        calendar = Calendar.getInstance();

        localClock.setFormat12Hour(getString(R.string.clock_24_hours));
        referenceClock.setFormat12Hour(getString(R.string.day_minutes_ago));

        baseTime = calendar.getTimeInMillis();

        gmtOffsetText = rootView.findViewById(R.id.offset_view);
        zoneIdText = rootView.findViewById(R.id.local_zone_name);

        TimeZone timeZone = calendar.getTimeZone();
        // The raw offset excludes daylight saving. 330 minutes gives hour 5 and minute 30, shown
        // as " GMT +5.30", formatted the same way as the picker rows.
        int gmtOffset = timeZone.getRawOffset() / (60 * 1000);

        int hour = gmtOffset / 60;
        int minute = Math.abs(gmtOffset % 60);
        if (String.valueOf(Integer.toString(hour).charAt(0)).equalsIgnoreCase("-"))
            gmtOffsetText.setText(" GMT " + hour + "." + minute);
        else
            gmtOffsetText.setText(" GMT +" + hour + "." + minute);

        String name = timeZone.getID().toString();
        zoneIdText.setText(name);

        baseTime -= gmtOffset;
    }

    /**
     * id is the row's position in displayedZones.
     */
    private void removeZone(View v, int id) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The saved string is reread, so removal applies to the latest saved selection, including
        // changes made in the picker.
        String zoneIDs = prefs.getString("SavedZoneIDs", defaultZoneIds).trim();
        String[] testZoneIds = zoneIDs.split(",");

        rawZoneIds = new ArrayList(Arrays.asList(testZoneIds));
        savedZones = new ArrayList();
        for (Object rawId : rawZoneIds) {
            String zoneId = rawId.toString().replace(",", "").trim();
            if (!zoneId.isEmpty())
                savedZones.add(zoneId);
        }

        ZoneItem zone = (ZoneItem) displayedZones.get(id);
        displayedZones.remove(zone);
        // Notifying with the same position that was removed keeps the adapter in step with
        // displayedZones.
        adapter.notifyItemRemoved(id);

        if (savedZones.contains(zone.getZoneId())) {
            // Displayed ids were trimmed in refreshZoneList, so they compare equal to the trimmed
            // saved ids.
            savedZones.remove(zone.getZoneId().trim());
        }
        String result = savedZones.toString().trim();
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SavedZoneIDs", result.replace("[", "").trim().replace("]", "").trim().trim());
        editor.apply();

        // Removing the last zone saves "[]" stripped to "". refreshZoneList treats that empty
        // string as having no zones.
        if (savedZones.size() == 0)
            emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        try {

            host = (ToolsNavigator) requireActivity();
        } catch (ClassCastException e) {
            // If the host activity does not implement ToolsNavigator, attaching fails with a
            // generic ClassCastException.
            throw new ClassCastException("Error in retrieving data. Please try again");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        setUserVisibleHint(false);

        rootView = inflater.inflate(
                R.layout.list_view_container, container, false);

        emptyImage = rootView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.ic_error_sad);

        englishView = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("ENGLISH_VIEW", false);

        titleText = rootView.findViewById(R.id.empty_text);
        String titleString = englishView ? getResources().getString(R.string.zone_list_text)
                : getResources().getString(R.string.arabic_zone_list_text);
        titleText.setText(titleString);

        // The view with id reset_alerts serves as the empty-list prompt, and tapping it opens the
        // zone picker.
        emptyText = rootView.findViewById(R.id.reset_alerts);
        emptyText.setVisibility(View.GONE);
        emptyText.setOnClickListener(v -> {
            onEmptyTextClick(v);
        });
        // refreshZoneList sets emptyText's visibility, so it has to run after emptyText is found
        // above.
        refreshZoneList();

        FloatingActionButton addButton = rootView.findViewById(R.id.add_zone_button);
        addButton.setOnClickListener(v -> {
            onAddButtonClick(v);
        });

        /////////////////////////Clock related
        String[] ids = TimeZone.getAvailableIDs();

        localClock = rootView.findViewById(R.id.local_clock);
        referenceClock = rootView.findViewById(R.id.reference_clock);

        allZones = new ArrayList();

        for (String id : ids) {
            ZoneItem zoneItem = new ZoneItem();
            zoneItem.setZoneId(id);

            allZones.add(zoneItem);
        }

        updateLocalClock();

        return rootView;
    }

    public void refreshZoneList() {
        RecyclerView recyclerView = rootView.findViewById(R.id.list_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String zoneIDs = prefs.getString("SavedZoneIDs", defaultZoneIds);

        // An empty saved string hides the list and shows the empty prompt instead.
        if (zoneIDs.contentEquals("")) {
            recyclerView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            String[] testZoneIds = zoneIDs.split(",");

            // When the first comma-separated piece is empty, no rows are built.
            if (testZoneIds != null && testZoneIds[0].isEmpty())
                testZoneIds = new String[0];

            displayedZones = new ArrayList();

            for (String zoneId : testZoneIds) {
                ZoneItem zoneItem = new ZoneItem();
                zoneItem.setZoneId(zoneId.trim());
                displayedZones.add(zoneItem);
            }

            // Each refresh creates a new adapter over a fresh displayedZones list. Its delete taps
            // go to removeZone.
            adapter = new ZoneClockAdapter(displayedZones, context);
            recyclerView.setAdapter(adapter);
            adapter.setClickListener((v, id) -> removeZone(v, id));
        }
    }

}
