/*
 * Fills a list or grid with star entries, each shown as a name and an icon taken from the same
 * index of two parallel lists. Each item is a HashMap with "name" and "tag" keys, and the tag is
 * stored on the name TextView. The layout language is fixed at construction from ENGLISH_VIEW.
 * Recycled views reuse a ViewHolder kept in the view's tag.
 */
package app.matching;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StarListAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * items must hold HashMap<String,String> entries and icons must hold Integer drawable ids,
     * with icons at least as long as items; otherwise getView fails on the cast or the index.
     */
    ArrayList items;
    List icons;
    boolean english;
    ViewHolder holder;

    public StarListAdapter(Activity activity, ArrayList items, List icons) {
        this.activity = activity;
        this.items = items;
        this.icons  = icons;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        english = prefs.getBoolean("ENGLISH_VIEW", false);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null, and getItemId returns 0, so callers should read entries from items directly.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap<String,String> item = new HashMap<String, String>();
        item = (HashMap<String,String>)items.get(position);

        View v = convertView;
        // New rows inflate the Tamil or English layout with no parent. Recycled rows take the
        // holder from their tag and only rebind the text, tag and icon.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            if (!english) {
                v = inflater.inflate(R.layout.rasi_grid_item_tamil_view, null, true);
            } else {
                v = inflater.inflate(R.layout.rasi_grid_item_view, null, true);
            }
            holder = new ViewHolder();

            holder.text = v.findViewById(R.id.rasiName);
            holder.text.setText(item.get("name"));
            holder.text.setTag(item.get("tag"));
            holder.icon = v.findViewById(R.id.rasiImg);
            holder.icon.setImageResource((Integer) icons.get(position));
            v.setTag(holder);

        } else {
            holder = (ViewHolder) v.getTag();
            holder.text.setText(item.get("name"));
            holder.text.setTag(item.get("tag"));
            holder.icon.setImageResource((Integer) icons.get(position));
        }

        return v;
    }

    private static class ViewHolder {
        protected TextView text;
        protected ImageView icon;
    }
}
