/*
 * Lists Ashtami or Navami days for one year from the bundled ashtaminavami.json asset and scrolls
 * to the first upcoming entry. onCreateView reads the type and year from the arguments and calls
 * loadData. loadData parses the 2025 and 2026 arrays for the chosen kind and language, keeps the
 * one matching currentYear, and hands it to scrollToToday. The hosting pager calls reload to
 * switch the year without recreating the fragment.
 */
package com.dranevia.tamilcalendar.otc_auspicious;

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
import com.dranevia.utils.OpenAssetFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DayListFragment extends Fragment {

    RecyclerView recyclerView;
    /**
     * Rows for each year. currentItems points to one of the two lists rather than to a copy.
     */
    ArrayList items2026, items2025, currentItems;
    boolean isEnglish;
    String type;
    String currentYear;

    /**
     * Sets a fresh adapter over currentItems, then finds the first entry in the current calendar
     * year whose day of year is on or after today's. Example: with today at day 69, an entry at
     * day 60 is skipped and one at day 74 is scrolled to. If the list is not for the current year,
     * nothing matches and the list stays at its top.
     */
    private void scrollToToday(){
        DayListAdapter adapter = new DayListAdapter(requireActivity(), currentItems);
        recyclerView.setAdapter(adapter);


        int size = currentItems.size();
        Calendar today = Calendar.getInstance();
        int todayDayOfYear = today.get(Calendar.DAY_OF_YEAR);
        int todayYear = today.get(Calendar.YEAR);

        Calendar entryDate = Calendar.getInstance();

        for(int i = 0; i < size; i++) {

            // Dates are day-month-year joined by dashes. The month is lowered by one because
            // Calendar months start at zero.
            String [] dateItems = ((String) ((HashMap) currentItems.get(i)).get("date")).split("-");
            entryDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateItems[0]));
            entryDate.set(Calendar.MONTH, Integer.parseInt(dateItems[1])-1);
            entryDate.set(Calendar.YEAR, Integer.parseInt(dateItems[2]));
            int entryDayOfYear = entryDate.get(Calendar.DAY_OF_YEAR);
            int entryDateYear = entryDate.get(Calendar.YEAR);

            if ((entryDayOfYear >= todayDayOfYear)&&(todayYear==entryDateYear)) {

                recyclerView.getLayoutManager().scrollToPosition(i);
                // near the year's end the list stops at its last row; the top row then shows whole, below the tabs
                recyclerView.post(() -> {
                    View top = recyclerView.getChildAt(0);
                    // A negative top means the first row is partly above the list, and scrolling
                    // by that amount (for example -40 px) brings it fully into view.
                    if (top != null && top.getTop() < 0) recyclerView.scrollBy(0, top.getTop());
                });
                break;
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_content, null);

        recyclerView = rootView.findViewById(R.id.day_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        // The arguments must hold both keys; AshtamiNavami.loadFragments supplies them.
        type = getArguments().getString("type");
        currentYear = getArguments().getString("CurrentYear");

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        isEnglish = pref.getBoolean( "ENGLISH_VIEW", false);

        loadData(type, currentYear);

        return rootView;
    }

    /**
     * Same as loadData. The pager adapter calls it with the fragment's own type and the newly
     * chosen year.
     */
    public void reload(String type, String currentYear){
        loadData(type, currentYear);
    }


    /**
     * Rebuilds both year lists from the asset on every call. Any type other than "ASH" reads the
     * navami section, and any year other than "2025" shows the 2026 list. Parse errors are
     * printed, and scrollToToday still runs.
     */
    public void loadData(String type, String currentYear) {
        this.type = type;
        this.currentYear = currentYear;

        items2025 = new ArrayList();
        items2026 = new ArrayList();
        String data = OpenAssetFile.readJsonData(requireActivity(), "ashtaminavami.json");
        JSONObject subJson = null;
        JSONArray subArray2025, subArray2026;
        try {
            JSONObject mainObJson = new JSONObject(data);

            if (this.type.equalsIgnoreCase("ASH"))
                subJson = mainObJson.getJSONObject("ashtami");
            else
                subJson = mainObJson.getJSONObject("navami");

            // The language flag read in onCreateView picks the en or tm block, and both blocks are
            // read through the same year keys.
            if (isEnglish){
                JSONObject mySubJson = subJson.getJSONObject("en");
                subArray2025 = mySubJson.getJSONArray("2025");
                subArray2026 = mySubJson.getJSONArray("2026");
            }else{ //Tamil
                JSONObject mySubJson = subJson.getJSONObject("tm");
                subArray2025 = mySubJson.getJSONArray("2025");
                subArray2026 = mySubJson.getJSONArray("2026");
            }

            int length2025 = subArray2025.length();
            int length2026 = subArray2026.length();

            HashMap hashMap;
            // Each row copies five fields as strings. A missing field throws and ends the load at
            // that point.
            for (int i = 0; i < length2025; i++) {
                hashMap = new HashMap();
                JSONObject aShtami = subArray2025.getJSONObject(i);
                hashMap.put("tmDay", aShtami.get("tmDay").toString());
                hashMap.put("enDay", aShtami.get("enDay").toString());
                hashMap.put("dayName", aShtami.get("dayName").toString());
                hashMap.put("timing", aShtami.get("timing").toString());
                hashMap.put("date", aShtami.get("date").toString());

                items2025.add(hashMap);
            }

            for (int i = 0; i < length2026; i++) {
                hashMap = new HashMap();
                JSONObject aShtami = subArray2026.getJSONObject(i);
                hashMap.put("tmDay", aShtami.get("tmDay").toString());
                hashMap.put("enDay", aShtami.get("enDay").toString());
                hashMap.put("dayName", aShtami.get("dayName").toString());
                hashMap.put("timing", aShtami.get("timing").toString());
                hashMap.put("date", aShtami.get("date").toString());

                items2026.add(hashMap);
            }
            if (this.currentYear.equalsIgnoreCase("2025"))
                currentItems = items2025;
            else
                currentItems = items2026;

        } catch (Exception e) {
            e.printStackTrace();
        }

        scrollToToday();

    }

    /**
     * Returns a new fragment that carries the bundle and leaves the receiver without arguments, so
     * callers must use the returned instance, as loadFragments does.
     */
    public Fragment withArguments(Bundle bundle) {
        Fragment fragment = new DayListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
