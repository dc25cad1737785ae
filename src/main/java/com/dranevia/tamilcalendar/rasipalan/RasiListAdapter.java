/*
 * Backs a 13-row menu list: an "all" row followed by the twelve rasi names. Each row has an icon
 * from a parallel list, and its position is stored in the label's tag. The row at selectedIndex
 * gets the highlight color and every other row gets white. Both fresh and recycled rows are fully
 * rebound, so no state is carried over from a previous position.
 */
package com.dranevia.tamilcalendar.rasipalan;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RasiListAdapter extends BaseAdapter {

    private static class RowHolder {
        protected TextView label;
        protected ImageView icon;
        protected LinearLayout container;
    }

    /**
     * Shared field, overwritten on every getView call; it only refers to the row being bound at
     * that moment.
     */
    RowHolder holder;
    private final Activity activity;
    List names = new ArrayList();
    List icons = new ArrayList();
    /**
     * Identity map for the 13 rows, stored as each label's tag.
     */
    int[] positions = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

    /**
     * Row position to highlight, where 0 is the "all" row.
     */
    int selectedIndex;

    public RasiListAdapter(Activity activity, int selectedIndex) {
        super();
        this.activity = activity;
        this.selectedIndex = selectedIndex;
        names = new ArrayList(Arrays.asList(activity.getResources().getStringArray(R.array.rasi_names)));
        names.add(0, activity.getString(R.string.rasi_all)); // row 0 is the all-rasi icon, tag 0 (no rasi)

        // Must stay in the same order as names and be just as long: "all" first, then the twelve
        // rasis.
        icons.add(R.drawable.all_rashi);
        icons.add(R.drawable.aries_rashi);
        icons.add(R.drawable.taurus_rashi);
        icons.add(R.drawable.gemine_rashi);
        icons.add(R.drawable.cancer_rasi);
        icons.add(R.drawable.leo_rashi);
        icons.add(R.drawable.virgo_rashi);
        icons.add(R.drawable.libra_rashi);
        icons.add(R.drawable.scorpio_rashi);
        icons.add(R.drawable.sagittarius_rashi);
        icons.add(R.drawable.capricon_rashi);
        icons.add(R.drawable.acuarius_rashi);
        icons.add(R.drawable.pisces_rashi);
    }

    
    /**
     * ContextCompat.getColor resolves the resource through the given context, so the row colors
     * follow the activity's resources.
     */
    private int resolveColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    @Override
    public int getCount() {
        // The count is 13 when rasi_names holds 12, and icons and positions must be at least this
        // long.
        return names.size();
    }

    /**
     * No item object or stable id is exposed; the row's number is carried by the label tag set in
     * getView.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            holder = new RowHolder();

            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.menu_item,
                    parent, false);
            holder.label = rowView.findViewById(R.id.menu_item_title);
            holder.icon = rowView.findViewById(R.id.menu_item_icon);
            holder.container = rowView.findViewById(R.id.menu_item);
            holder.icon.setImageResource((Integer) icons.get(position));
            holder.label.setText((CharSequence) names.get(position));
            holder.label.setTag(positions[position]);
            if (selectedIndex == position) {
                holder.container.setBackgroundColor(resolveColor(activity, R.color.sel_row));
            } else {
                holder.container.setBackgroundColor(resolveColor(activity, R.color.white));

            }


            rowView.setTag(holder);
        } else {
            holder = (RowHolder) rowView.getTag();
            holder.icon.setImageResource((Integer) icons.get(position));
            holder.label.setText((CharSequence) names.get(position));
            holder.label.setTag(positions[position]);
            if (selectedIndex == position) {
                holder.container.setBackgroundColor(resolveColor(activity, R.color.sel_row));

            } else {
                holder.container.setBackgroundColor(resolveColor(activity, R.color.white));
            }
        }

        return rowView;
    }
}
