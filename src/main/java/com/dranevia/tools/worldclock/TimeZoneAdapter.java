/*
 * Shows a searchable list of ZoneItem entries, each with its zone id, a checkbox and its raw GMT
 * offset. getFilter builds a filter whose performFiltering picks entries from zoneList, which the
 * adapter never changes. Its publishResults swaps the picks into mFilteredList, passes them to the
 * ZoneFilterResultListener and refreshes the view. Counting, binding and click positions all use
 * mFilteredList. AdpaterOnItemClickListener must be called before a filter result is published or
 * a checkbox is clicked, because both listeners are called without a null check.
 */
package com.dranevia.tools.worldclock;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.timezones.ZoneItem;

import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;
import java.util.TimeZone;

public class TimeZoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private ArrayList<ZoneItem> zoneList;

    private ArrayList<ZoneItem> mFilteredList;
    private ZoneItemClickListener mItemClickListener;
    private ZoneFilterResultListener mFilteredResult;
    public TimeZoneAdapter(ArrayList<ZoneItem> clockList) {
        this.zoneList = clockList;
        // No copy is made, so until a filter result arrives mFilteredList and zoneList are the
        // same object.
        this.mFilteredList = zoneList;

    }
    public void AdpaterOnItemClickListener(ZoneFilterResultListener filteredResult, ZoneItemClickListener listener) {
        this.mItemClickListener = listener;
        this.mFilteredResult =filteredResult;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString().toLowerCase();
                ArrayList<ZoneItem> result;


                // An empty query returns zoneList itself rather than a copy, which restores the
                // sharing with the caller's list.
                if (charString.isEmpty()) {
                    result = zoneList;
                } else {
                    ArrayList<ZoneItem> filteredList = new ArrayList<>();
                    for (ZoneItem zone : zoneList) {
                        // This is a substring match against the lower-cased zone id; the query is
                        // lower-cased too.
                        if (zone.getZoneId().toLowerCase().contains(charString)) {
                            filteredList.add(zone);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                filterResults.count = result.size();
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Filter runs performFiltering off the main thread and publishResults on it, so
                // the swap and notifyDataSetChanged happen on the UI thread.
                mFilteredList = (ArrayList<ZoneItem>) filterResults.values;
                mFilteredResult.onResultsFiltered(mFilteredList);
                notifyDataSetChanged();

            }
        };
    }
    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vHolder, int position) {

        ZoneViewHolder viewHolder = (ZoneViewHolder) vHolder;
        ZoneItem zone = mFilteredList.get(position);
        viewHolder.zoneIdText.setText(zone.getZoneId());
        // The check state is reset from the item on every bind because holders are reused across
        // rows.
        viewHolder.checkBox.setChecked(zone.isSelected());
        // java.util.TimeZone falls back to GMT for an unknown id, so such a row shows a zero
        // offset. Only the raw offset is used below, so daylight saving is ignored.
        TimeZone tz = TimeZone.getTimeZone(zone.getZoneId());
        // Raw offset from GMT in minutes
        int gmtoffset=(tz.getRawOffset())/ 60000;
        // Integer division truncates toward zero, so both parts keep the sign: -210 minutes gives
        // hours -3 and minutes -30.
        int hours = gmtoffset / 60;
        int minutes = gmtoffset % 60;
        // The sign is read from the first character of the hours text. Hours -3 takes the negative
        // branch and prints "GMT -3.30", while +330 minutes prints "GMT +5.30".
        CharSequence firstChar = Integer.toString(hours).subSequence(0, 1);
        if(String.valueOf(firstChar).equalsIgnoreCase("-")) {
            viewHolder.gmtText.setText("GMT "+ hours+"."+Math.abs(minutes));
        } else {
            viewHolder.gmtText.setText("GMT +"+ hours+"."+minutes);
        }

    }
    @Override
    public ZoneViewHolder onCreateViewHolder(final ViewGroup vGroup, int viewType) {
        View itemView = LayoutInflater.from(vGroup.getContext()).inflate(R.layout.world_clock_zone_list_item, vGroup, false);
        return new ZoneViewHolder(itemView);
    }
    public interface ZoneItemClickListener {
        void onItemClick(View v, int position);
    }
    public interface ZoneFilterResultListener {
        void onResultsFiltered(ArrayList<ZoneItem> list);
    }
    public class ZoneViewHolder extends RecyclerView.ViewHolder {
        public TextView zoneIdText;
        public TextView gmtText;

        CheckBox checkBox;
        public ZoneViewHolder(final View itemView) {
            super(itemView);
            gmtText = itemView.findViewById(R.id.GMT);
            zoneIdText = itemView.findViewById(R.id.timeZoneID);
            checkBox = itemView.findViewById(R.id.chk);

            checkBox.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // The position is read at click time and indexes mFilteredList, which differs
                    // from the index in zoneList while a filter is active.
                    mItemClickListener.onItemClick(v, getAdapterPosition());
                }
            });

        }

    }




}
