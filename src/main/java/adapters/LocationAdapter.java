/*
 * Binds a list of HashMap rows to single-text list items. getCount reports the list size, and
 * getView inflates a new row or reuses a recycled one, then shows the map's "locationName" value
 * and stores its "refId" value as the TextView's tag.
 */
package adapters;

import com.dranevia.tamilcalendar.R;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class LocationAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * Each element must be a HashMap, because getView casts it and reads string keys from it.
     */
    ArrayList items;
    /**
     * Holds only the holder of the row bound most recently, since each getView call overwrites it.
     */
    LocationAdapter.ViewHolder holder;

    private static class ViewHolder {
        protected TextView nameView;

        private ViewHolder() {
        }
    }

    public LocationAdapter(Activity activity, ArrayList list) {
        this.activity = activity;
        this.items = list;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return null;
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return 0;
    }

    @Override // android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        HashMap map = new HashMap();
        HashMap item = (HashMap) this.items.get(i);
        if (view == null) {
            // With a null parent the attach flag has no effect, so the root of the inflated layout
            // is returned.
            view = this.activity.getLayoutInflater().inflate(R.layout.item_location, (ViewGroup) null, true);
            this.holder = new LocationAdapter.ViewHolder();
            this.holder.nameView = view.findViewById(R.id.cityName);
            this.holder.nameView.setText((CharSequence) item.get("locationName"));
            this.holder.nameView.setTag(item.get("refId"));
            view.setTag(this.holder);
        } else {
            this.holder = (LocationAdapter.ViewHolder) view.getTag();
            this.holder.nameView.setText((CharSequence) item.get("locationName"));
            this.holder.nameView.setTag(item.get("refId"));
        }
        return view;
    }
}
