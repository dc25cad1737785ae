/*
 * Binds a list of HashMap rows to single-text list items. getCount reports the list size, and
 * getView inflates a new row or reuses a recycled one, then writes the map's "cityName" value as
 * the text and its "refId" value as the TextView's tag.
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

public class CityAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * Each element must be a HashMap, because getView casts it and reads string keys from it.
     */
    ArrayList items;
    /**
     * Holds only the holder of the row bound most recently, since each getView call overwrites it.
     */
    CityAdapter.ViewHolder holder;

    private static class ViewHolder {
        protected TextView nameView;

        private ViewHolder() {
        }
    }

    public CityAdapter(Activity activity, ArrayList list) {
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        HashMap map = new HashMap();
        HashMap item = (HashMap) this.items.get(position);
        if (view == null) {
            // With a null parent the attach flag has no effect, so the root of the inflated layout
            // is returned.
            view = this.activity.getLayoutInflater().inflate(R.layout.item_country, (ViewGroup) null, true);
            this.holder = new CityAdapter.ViewHolder();
            this.holder.nameView = view.findViewById(R.id.nameCountry);
            this.holder.nameView.setText((CharSequence) item.get("cityName"));
            this.holder.nameView.setTag(item.get("refId"));
            view.setTag(this.holder);
        } else {
            this.holder = (CityAdapter.ViewHolder) view.getTag();
            this.holder.nameView.setText((CharSequence) item.get("cityName"));
            this.holder.nameView.setTag(item.get("refId"));
        }
        return view;
    }
}
