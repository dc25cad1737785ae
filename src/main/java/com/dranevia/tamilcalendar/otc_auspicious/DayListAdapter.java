/*
 * Binds a list of HashMaps, keyed by enDay, dayName, tmDay and timing, to RecyclerView rows, one
 * day per row.
 */
package com.dranevia.tamilcalendar.otc_auspicious;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DayListAdapter extends RecyclerView.Adapter {

    /**
     * Raw list of HashMap rows as built by DayListFragment; a null list counts as empty.
     */
    private ArrayList items;

    private Context context;

    public DayListAdapter(Context context, ArrayList items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return (null != items ? items.size() : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DayViewHolder) {
            DayViewHolder vholder = (DayViewHolder) holder;
            HashMap hashMap = (HashMap) items.get(position);
            String day = (String)hashMap.get("enDay") +(String)hashMap.get("dayName");
            if (day.trim().isEmpty())
                vholder.dayView.setVisibility(View.GONE);
            else
                vholder.dayView.setVisibility(View.VISIBLE);
            vholder.dayView.setText( day + (String)hashMap.get("tmDay"));
            vholder.timingView.setText((CharSequence)hashMap.get("timing"));

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_day, parent, false);
        return new DayViewHolder(view);
    }

    /**
     * Caches the two text views so binding does not search the row each time.
     */
    private static class DayViewHolder extends RecyclerView.ViewHolder {
        protected TextView dayView, timingView;

        public DayViewHolder(View itemView) {
            super(itemView);
            dayView = itemView.findViewById(R.id.dayView);
            timingView = itemView.findViewById(R.id.timingView);
        }
    }
}
