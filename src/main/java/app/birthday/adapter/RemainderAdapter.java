/*
 * Binds a list of reminder maps to ListView rows, each showing the reminder text, its full date,
 * and edit and dismiss buttons. getView inflates the row layout once and caches its views in a
 * holder saved as the row's tag. It then rebinds the text, date and tags on every call, recycled
 * rows included. The text view and both buttons carry the row's remainderid as their tag.
 */
package app.birthday.adapter;

import android.app.Activity;
import com.dranevia.tamilcalendar.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class RemainderAdapter extends BaseAdapter {
    // Remembers the context
    private final Activity activity;
    /**
     * Elements are HashMaps with string values for rtext, remainderid, date, month and year.
     */
    ArrayList items;
    SimpleDateFormat dateFormat;
    RemainderViewHolder holder;

    private static class RemainderViewHolder {

        protected TextView text;
        protected TextView date;
        protected Button editButton;
        protected Button dismissButton;
    }

    // Constructor: keeps the activity and the reminder rows
    public RemainderAdapter(Activity activity, ArrayList _items) {
        this.activity = activity;
        this.items = _items;
        // Month name, two-digit day, a comma and the four-digit year, e.g. month 3, day 5 starts
        // as March 05 in an English locale.
        dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
    }

    // Returns the number of rows in the list.
    @Override
    public int getCount() {
        return items.size();
    }

    // Returns the view for each row.
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        HashMap<String, String> remainder_result = new HashMap<String, String>();
        View rowView = view;
        remainder_result = (HashMap<String, String>) items.get(position);

        // The map's month is 1-based and is converted to Calendar's 0-based month. Day and year
        // are set as given, and the time of day stays at the current time.
        Calendar cal = Calendar.getInstance();
        cal.set((Calendar.DATE), Integer.parseInt(remainder_result.get("date")));
        cal.set((Calendar.MONTH), Integer.parseInt(remainder_result.get("month")) - 1);
        cal.set((Calendar.YEAR), Integer.parseInt(remainder_result.get("year")));

        // If the view does not yet exist, get a new one
        if (view == null) {

            LayoutInflater inflator = activity.getLayoutInflater();
            // Inflate the reminder row layout
            rowView = inflator.inflate(R.layout.modern_reminder_list_item_tablet_twitter, null, true);
            holder = new RemainderViewHolder();
            holder.text = rowView.findViewById(R.id.txtview_animated);
            holder.editButton = rowView.findViewById(R.id.btn_edit);
            holder.dismissButton = rowView.findViewById(R.id.btn_delete);
            holder.date = rowView.findViewById(R.id.reminder_list_date);
            holder.text.setText(remainder_result.get("rtext"));
            holder.text.setTag(remainder_result.get("remainderid"));
            holder.dismissButton.setTag(remainder_result.get("remainderid"));
            holder.editButton.setTag(remainder_result.get("remainderid"));
            holder.date.setText(dateFormat.format(cal.getTime()));
            rowView.setTag(holder);
        } else {
            // Recycled rows get every field bound again because the cached views still show the
            // previous reminder.
            holder = (RemainderViewHolder) view.getTag();
            holder.text.setText(remainder_result.get("rtext"));
            holder.text.setTag(remainder_result.get("remainderid"));
            holder.dismissButton.setTag(remainder_result.get("remainderid"));
            holder.editButton.setTag(remainder_result.get("remainderid"));
            holder.date.setText(dateFormat.format(cal.getTime()));
        }
        return rowView;
    }

    @Override
    public Object getItem(int position) {
        // No item is exposed: every position gives null and id 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
