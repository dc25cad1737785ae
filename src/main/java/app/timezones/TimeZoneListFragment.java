/*
 * Lets the user pick up to 10 time zones from all device zone ids and saves the choice in default
 * shared preferences under SavedZoneIDs. onCreateView reads the saved comma-separated ids, or a
 * built-in default list, and builds one ZoneItem per available id with its selection set. That
 * list goes to TimeZoneAdapter. Each tap toggles the item, updates selectedIds and selectedZones,
 * and rewrites the whole saved string. Once the search text changes, the adapter's listeners are
 * replaced so that taps index the filtered list instead of allZones.
 */
package app.timezones;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;
import com.dranevia.tamilcalendar.R;

public class TimeZoneListFragment extends Fragment {
    /**
     * This is the same default string ZoneClockFragment uses, so both screens agree when nothing
     * has been saved yet.
     */
    private String defaultZoneIds = "America/New_York,Europe/London,Singapore,Asia/Kuala_Lumpur,Asia/Dubai";
    View rootView;
    TimeZoneAdapter adapter;
    SharedPreferences prefs;
    ArrayList savedZones;

    ImageView emptyImage;
    TextView emptyText;
    Context context;
    /**
     * selectedIds holds trimmed ids and is the only source of the persisted string. selectedZones
     * holds the matching ZoneItem objects.
     */
    ArrayList selectedIds = new ArrayList();
    SearchView searchView;

    private ArrayList filteredZones;
    private ArrayList allZones;
    private ArrayList selectedZones;

    /**
     * id is the row position reported by the adapter. It is used directly as an index into
     * allZones, which lines up only while the list is unfiltered.
     */
    private void toggleZone(View v, int id) {
        // Once 10 ids are selected, a tap on a zone that is not saved goes to the else branch,
        // which unchecks the tapped item and shows the limit message.
        if (selectedIds.size() < 10 || selectedIds.contains(((ZoneItem) allZones.get(id)).getZoneId().trim())) {

            ZoneItem zoneItem = (ZoneItem) allZones.get(id);
            if (zoneItem.isSelected()) {
                zoneItem.setSelected(false);
                selectedZones.remove(zoneItem);
            } else {

                zoneItem.setSelected(true);
                if (selectedZones.size() > 10) {
                    showZoneLimitMessage();
                    return;
                }
                selectedZones.add(zoneItem);
            }

            if (selectedIds.contains(zoneItem.getZoneId().trim())) {
                selectedIds.remove(zoneItem.getZoneId().trim());

            } else {
                selectedIds.add(zoneItem.getZoneId().trim());
            }

            allZones.set(id, zoneItem);
            // Rebinding every row makes each checkbox show its item's isSelected value again.
            adapter.notifyDataSetChanged();

            // List.toString gives "[Asia/Dubai, Singapore]". Stripping the brackets leaves
            // "Asia/Dubai, Singapore", which onCreateView splits on commas and trims back into
            // ids.
            String result = selectedIds.toString().trim();
            prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("SavedZoneIDs", result.replace("[", "").trim().replace("]", "").trim().trim());
            editor.apply();

        } else {
            // The CheckBox has already toggled itself on click, so resetting selected and
            // rebinding is what shows it unchecked again.
            ZoneItem zone = (ZoneItem) allZones.get(id);
            zone.setSelected(false);
            allZones.set(id, zone);

            adapter.notifyDataSetChanged();
            showZoneLimitMessage();
        }
    }

    /**
     * Until the search text changes, filter results are passed here and discarded.
     */
    private static void onFilterApplied(ArrayList results) {

    }

    public void showZoneLimitMessage() {
        Toast.makeText(requireActivity(),
                "You can only set upto 10 TimeZones", Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        rootView = inflater.inflate(R.layout.zone_picker_container, container, false);

        emptyImage = rootView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.ic_error_sad);

        emptyText = rootView.findViewById(R.id.empty_text);
        emptyText.setText(getResources().getString(R.string.empty_text_zone));

        RecyclerView recyclerView = rootView.findViewById(R.id.zone_list_view);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A saved "Asia/Dubai, Singapore" splits into "Asia/Dubai" and " Singapore", and the loop
        // below trims the leading space.
        String zoneIDs = prefs.getString("SavedZoneIDs", defaultZoneIds);
        String[] testZoneIds = zoneIDs.split(",");

        savedZones = new ArrayList(Arrays.asList(testZoneIds));
        for (String rawId : testZoneIds) {
            String zoneId = rawId.replace(",", "").trim();
            // Empty pieces are skipped, so a saved empty string selects nothing.
            if (!zoneId.isEmpty())
                selectedIds.add(zoneId);
        }

        String[] ids = TimeZone.getAvailableIDs();

        allZones = new ArrayList();
        selectedZones = new ArrayList();

        // allZones follows the order of TimeZone.getAvailableIDs. Unfiltered adapter positions are
        // indices into this list.
        for (String id : ids) {
            ZoneItem zoneItem = new ZoneItem();
            zoneItem.setZoneId(id.trim());
            // An id counts as saved only when it equals one of the trimmed saved ids.
            if (selectedIds.contains(id.trim())) {
                zoneItem.setSelected(true);
                selectedZones.add(zoneItem);
            } else
                zoneItem.setSelected(false);

            allZones.add(zoneItem);
        }

        adapter = new TimeZoneAdapter(allZones);
        recyclerView.setAdapter(adapter);
        // These initial listeners ignore filter results and send taps to the outer toggleZone,
        // which indexes allZones.
        adapter.setListeners((results) -> onFilterApplied(results), (v, id) -> toggleZone(v, id));

        try {
            searchView = rootView.findViewById(R.id.zone_search);
            searchView.setIconifiedByDefault(true);
            // Expanding the field and then clearing focus shows the search box without opening the
            // keyboard.
            searchView.setIconified(false);
            searchView.clearFocus();
            searchView.setQueryHint("Search Country or City");
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filtering runs on a background thread. The listeners are replaced right
                    // after, so the result reaches onFiltered below and is stored in
                    // filteredZones.
                    adapter.getFilter().filter(newText);

                    adapter.setListeners((results) -> onFiltered(results), (v, id) -> toggleZone(v, id));
                    return true;
                }

                private void onFiltered(ArrayList results) {
                    filteredZones = results;
                }

                // Works like the outer toggleZone but indexes filteredZones. With an empty query
                // filteredZones is allZones itself, so both refer to the same ZoneItem objects.
                private void toggleZone(View v, int id) {

                    if (selectedIds.size() < 10 || selectedIds.contains(((ZoneItem) filteredZones.get(id)).getZoneId().trim())) {

                        ZoneItem zoneItem = (ZoneItem) filteredZones.get(id);
                        if (zoneItem.isSelected()) {
                            zoneItem.setSelected(false);
                            selectedZones.remove(zoneItem);
                        } else {
                            zoneItem.setSelected(true);
                            selectedZones.add(zoneItem);
                        }

                        if (selectedIds.contains(zoneItem.getZoneId().trim())) {
                            selectedIds.remove(zoneItem.getZoneId().trim());
                        } else {
                            selectedIds.add(zoneItem.getZoneId().trim());
                        }

                        filteredZones.set(id, zoneItem);
                        adapter.notifyDataSetChanged();

                        String result = selectedIds.toString().trim();
                        prefs = PreferenceManager
                                .getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("SavedZoneIDs", result.replace("[", "")
                                .trim().replace("]", "").trim().trim());
                        editor.apply();

                    } else {
                        // As in the outer version, the self-toggled checkbox is unchecked again
                        // and the limit message is shown.
                        ZoneItem zone = (ZoneItem) filteredZones.get(id);
                        zone.setSelected(false);
                        filteredZones.set(id, zone);

                        adapter.notifyDataSetChanged();
                        showZoneLimitMessage();
                    }
                }

            });

        } catch (Exception e) {
            // If search setup throws, the trace is printed and the view is still returned, just
            // without working search.
            e.printStackTrace();
        }
        return rootView;
    }


}
