/*
 * Shows the device's time zones as a checkable, searchable RecyclerView list. The adapter keeps
 * the full list and a displayed list. The filter swaps in a new displayed list and reports it to
 * the filter listener, and a checkbox tap reports its position in the displayed list to the click
 * listener. setListeners must be called before the first tap or filter result, because both
 * listeners are called without a null check.
 */
package app.timezones;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.TimeZone;
import com.dranevia.tamilcalendar.R;

public class TimeZoneAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * allZones is never replaced. displayedZones starts as the same list, and after filtering it
     * is either allZones again (empty query) or a new sub-list.
     */
    private ArrayList allZones;
    private ArrayList displayedZones;
    private ZoneClickListener itemClickListener;
    private ZoneFilterListener filterListener;

    public class ZoneViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView offsetText;
        CheckBox checkBox;

        public ZoneViewHolder(View v) {
            super(v);

            offsetText = v.findViewById(R.id.zone_offset);
            nameText = v.findViewById(R.id.zone_name);
            checkBox = v.findViewById(R.id.zone_checkbox);
            // The position refers to the displayed list, so after filtering it no longer indexes
            // allZones. NO_POSITION, seen while the layout is changing, is ignored.
            checkBox.setOnClickListener(view -> {
                int pos = getAbsoluteAdapterPosition();
                if (pos != RecyclerView.NO_POSITION)
                    itemClickListener.onItemClick(view, pos);
            });
        }
    }

    public TimeZoneAdapter(ArrayList zones) {
        allZones = zones;
        displayedZones = allZones;
    }

    public void setListeners(ZoneFilterListener fListener, ZoneClickListener listener) {
        this.itemClickListener = listener;
        this.filterListener = fListener;
    }


    @Override
    public ZoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_time_zone, parent, false);

        return new ZoneViewHolder(v);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test on the zone id, so "york" matches
                // "America/New_York".
                String query = constraint.toString();
                ArrayList resultZones;
                if (query.isEmpty()) {
                    resultZones = allZones;
                } else {

                    ArrayList filteredList = new ArrayList();
                    for (Object item : allZones) {

                        ZoneItem zone = (ZoneItem) item;
                        if (zone.getZoneId().toLowerCase().contains(query.toLowerCase())) {
                            filteredList.add(zone);
                        }
                    }

                    resultZones = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultZones;
                filterResults.count = resultZones.size();
                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This runs on the main thread after performFiltering. The listener receives the
                // new list before the rows are rebound.
                displayedZones = (ArrayList) results.values;
                filterListener.onFiltered(displayedZones);

                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return displayedZones.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        ZoneViewHolder zoneHolder = (ZoneViewHolder) vh;

        ZoneItem zoneItem = (ZoneItem) displayedZones.get(position);
        zoneHolder.nameText.setText(zoneItem.getZoneId());
        zoneHolder.checkBox.setChecked(zoneItem.isSelected());

        TimeZone timeZone = TimeZone.getTimeZone(zoneItem.getZoneId());
        // The raw offset ignores daylight saving. Milliseconds become minutes: 19,800,000 ms gives
        // 330, then hour 5 and minute 30, shown as "GMT +5.30". Minutes are not zero-padded, so a
        // whole-hour zone shows as "GMT +1.0".
        int gmtOffset = timeZone.getRawOffset() / (60 * 1000);

        int hour = gmtOffset / 60;
        int minute = Math.abs(gmtOffset % 60);
        // The sign is taken from the first character of the hour text, because a negative hour
        // already prints its own minus.
        if (String.valueOf(Integer.toString(hour).charAt(0)).equalsIgnoreCase("-"))
            zoneHolder.offsetText.setText("GMT " + hour + "." + minute);
        else
            zoneHolder.offsetText.setText("GMT +" + hour + "." + minute);
    }

    public interface ZoneFilterListener {
        void onFiltered(ArrayList zones);
    }

    public interface ZoneClickListener {
        void onItemClick(View v, int position);
    }
}
