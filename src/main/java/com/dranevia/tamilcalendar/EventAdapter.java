/*
 * Binds a list of HashMap rows to ListView rows. Each row shows a day line, and when the adapter's
 * viewType is "VASTU" (in any case) it uses a separate layout that adds a timing line. The
 * ENGLISH_VIEW flag is read once from the activity's default shared preferences at construction.
 * getView inflates a row only when the ListView has none to recycle, and stores a ViewHolder in
 * the row's tag so later calls reuse its TextViews. Because viewType is fixed per adapter, every
 * recycled row already has the matching layout.
 */
package com.dranevia.tamilcalendar;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

public class EventAdapter extends BaseAdapter {

    private final Activity activity;
    /**
     * Each element must be a HashMap with the keys enDay, dayName and tmDay, plus timing for
     * VASTU; getView casts it without checking.
     */
    ArrayList items = new ArrayList();

    private static class ViewHolder {
        protected TextView dayText;
        protected TextView timingText;
    }
    ViewHolder holder;
    boolean englishView = false;
    String viewType = "";
    public EventAdapter(Activity activity, ArrayList items, String viewType) {
        this.activity = activity;
        this.items = items;
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(activity);
        englishView = sharedPreferences.getBoolean("ENGLISH_VIEW", false);
        this.viewType = viewType;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View currentView, ViewGroup viewGroup) {
        HashMap item = (HashMap) items.get(i);
        View rowView = currentView;

        if (rowView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            if(viewType.equalsIgnoreCase("VASTU")) {
                rowView = inflater.inflate(R.layout.list_item_vastu,
                        null, true);
            }
            else {
                rowView = inflater.inflate(R.layout.list_item_event,
                        null, true);
            }

            // With enDay A, dayName B and tmDay C the row reads "A, B - C"; a missing key prints
            // as null.
            String dayName = item.get("enDay") + ", " + item.get("dayName");
            holder = new ViewHolder();
            holder.dayText = (TextView) rowView
                    .findViewById(R.id.txtDate);
            holder.dayText.setText(
                    dayName + " - " + item.get("tmDay"));
            if(viewType.equalsIgnoreCase("VASTU")) {
                holder.timingText = (TextView) rowView
                        .findViewById(R.id.txtTiming);

                holder.timingText.setText((CharSequence) item.get("timing"));
            }


            rowView.setTag(holder);

        } else {
            // A recycled row carries the holder set when it was created, so only the text is
            // refreshed here.
            holder = (ViewHolder) rowView.getTag();
            String dayName = item.get("enDay") + ", " + item.get("dayName");
            holder.dayText.setText(
                    dayName + " - " + item.get("tmDay"));
            if(viewType.equalsIgnoreCase("VASTU")) {
                holder.timingText.setText((CharSequence) item.get("timing"));
            }

        }



        return rowView;
    }
}
