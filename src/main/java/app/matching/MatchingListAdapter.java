/*
 * A BaseAdapter with one row per result map. The star label comes from a string array chosen once,
 * when the adapter is built, by the ENGLISH_VIEW preference. The rank text is the map's rank
 * followed by /10, so rank "7" shows as 7/10. Rows are reused through convertView, so every call
 * rewrites both texts.
 */
package app.matching;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of MatchingListResults: each item holds "rasiPosition" (1-based star position of the
 * picker) and "rank" (how many poruthams match), shown as the star's label and its count of ten.
 */
public class MatchingListAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<HashMap<String, String>> items;
    private final String[] labels;
    private final boolean english;

    public MatchingListAdapter(Activity activity, ArrayList<HashMap<String, String>> items) {
        this.activity = activity;
        this.items = items;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        english = prefs.getBoolean("ENGLISH_VIEW", false);
        // The preference is read only here, so a change of language shows only in a newly created
        // adapter.
        labels = activity.getResources().getStringArray(english ? R.array.matching_star_labels_en : R.array.matching_star_labels_ta);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; only a null convertView inflates a new one.
        View v = convertView;
        if (v == null) {
            v = activity.getLayoutInflater().inflate(R.layout.matching_list_item, parent, false);
        }
        HashMap<String, String> item = items.get(position);
        // rasiPosition is 1-based, so 1 reads labels[0]. A missing or non-numeric value throws
        // NumberFormatException, and a value outside 1 to the array's length throws
        // ArrayIndexOutOfBoundsException.
        int starPosition = Integer.parseInt(item.get("rasiPosition"));
        ((TextView) v.findViewById(R.id.matchStarName)).setText(labels[starPosition - 1]);
        ((TextView) v.findViewById(R.id.matchStarRank)).setText(item.get("rank") + "/10");
        return v;
    }
}
