/*
 * Turns a list of per-person birthday maps into ListView rows, picking one of three row layouts
 * from each map's "divider" entry. getItemViewType classifies a row, and getView inflates the
 * matching layout the first time a row is needed. It caches the row's child views in a holder
 * stored as the row's tag, then fills in the name, the formatted date and the days-left text.
 * Recycled rows skip inflation and reuse that holder, so each layout must contain the view ids
 * read here. The holder field is shared between calls and refers only to the row bound most
 * recently.
 */
package app.birthday.adapter;

import android.app.Activity;
import com.dranevia.tamilcalendar.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class BirthdayAdapter extends BaseAdapter {
    // Remembers the context
    private final Activity activity;
    /**
     * Each element is read as a HashMap of string values keyed fname, lname, date, month, year,
     * daysleft, divider and remainderid.
     */
    ArrayList items;
    /**
     * Shows the month name and a two-digit day with no year, e.g. month 3, day 5 prints March 05
     * in an English locale.
     */
    SimpleDateFormat dateFormat;
    BirthdayViewHolder holder;

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated;
     * dividerLabel is filled only for the two header types.
     */
    private static class BirthdayViewHolder {

        protected TextView title;
        protected TextView daysLeft;
        protected TextView date;
        protected ImageView icon;
        protected TextView dividerLabel;
    }

    // Constructor: keeps the activity and the birthday rows
    public BirthdayAdapter(Activity activity, ArrayList _items) {
        this.activity = activity;
        this.items = _items;
        dateFormat = new SimpleDateFormat("MMMM dd");
    }

    // Returns the number of rows in the list.
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the three values getItemViewType returns, so the ListView keeps a separate
        // recycle pool per layout and never passes back a view of another layout.
        return 3;
    }

    // 0 = plain row, 1 = "Recent"/"Today's" header row, 2 = "Upcoming" header row
    @Override
    public int getItemViewType(int position) {

        // Matching is case-insensitive: "Recent" or "Today's" gives type 1, "Upcoming" gives type
        // 2, and any other value, "N" included, gives type 0. A map with no divider entry throws a
        // NullPointerException here.
        boolean headerView = false;
        boolean secondRowView = false;

        if ((((String) ((HashMap) items.get(position)).get("divider")).equalsIgnoreCase("N"))) {
            headerView = false;
        }

        if ((((String) ((HashMap) items.get(position)).get("divider")).equalsIgnoreCase("Recent") || ((String) ((HashMap) items.get(position)).get("divider")).equalsIgnoreCase("Today's"))) {
            headerView = true;
        }

        if ((((String) ((HashMap) items.get(position)).get("divider")).equalsIgnoreCase("Upcoming"))) {
            headerView = false;
            secondRowView = true;
        }
        return secondRowView ? 2 : (headerView ? 1 : 0);
    }

    // Returns the view for each row.
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int type = getItemViewType(position);
        HashMap<String, String> date_result = new HashMap<String, String>();
        View rowView = view;
        date_result = (HashMap<String, String>) items.get(position);
        // Unpadded day-month-year string kept as the date view's tag, e.g. day 5, month 3 starts
        // as "5-3-" followed by the raw year.
        String date = date_result.get("date") + "-" + date_result.get("month") + "-" + date_result.get("year");

        // Starts from the current time and overwrites day, month and year. The map's month is
        // 1-based, so "3" becomes Calendar month 2, which is March.
        Calendar cal = Calendar.getInstance();
        cal.set((Calendar.DATE), Integer.parseInt(date_result.get("date")));
        cal.set((Calendar.MONTH), Integer.parseInt(date_result.get("month")) - 1);
        cal.set((Calendar.YEAR), Integer.parseInt(date_result.get("year")));

        String datesLeft = date_result.get("daysleft");

        // If the view does not yet exist, get a new one
        if (view == null) {

            LayoutInflater inflator = activity.getLayoutInflater();
            // Inflate the layout matching the row type
            if (type == 0) {
                rowView = inflator.inflate(R.layout.modern_birthday_list_item_tablet_twitter, parent, false);
            } else if (type == 1) {
                rowView = inflator.inflate(R.layout.modern_birthday_list_item_today_tablet_twitter, parent, false);
            } else if (type == 2) {

                rowView = inflator.inflate(R.layout.modern_birthday_list_item_upcoming_tablet_twitter, parent, false);
            }

            holder = new BirthdayViewHolder();
            holder.title = rowView.findViewById(R.id.birthday_list_text);
            holder.date = rowView.findViewById(R.id.birthday_list_date);
            holder.daysLeft = rowView.findViewById(R.id.birthday_list_days_left);
            holder.icon = rowView.findViewById(R.id.birthdays_cupcake_icon);

            holder.title.setText(date_result.get("fname") + " " + date_result.get("lname"));
            holder.date.setTag(date);
            holder.date.setText(dateFormat.format(cal.getTime()));
            holder.title.setTag(date_result.get("remainderid"));

            // An empty count hides both the count and the icon, and "0" shows only the party icon.
            // Any other value shows the count with a calendar icon, singular only for exactly "1",
            // e.g. "12 days". A null daysleft reaches equalsIgnoreCase and throws.
            if (!"0".equals(datesLeft) && !"".equals(datesLeft)) {
                holder.daysLeft.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.VISIBLE);
                if (datesLeft.equalsIgnoreCase("1"))
                    holder.daysLeft.setText(datesLeft + " day");
                else
                    holder.daysLeft.setText(datesLeft + " days");
                holder.icon.setImageResource(R.drawable.ico_calendar);
            } else {
                if ("0".equals(datesLeft)) {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource(R.drawable.ico_party);
                } else
                    holder.icon.setVisibility(View.GONE);
                holder.daysLeft.setVisibility(View.GONE);
            }
            // Only header layouts have a divider view; the label gets " Birthdays" appended, e.g.
            // "Upcoming Birthdays".
            if (type == 1 || type == 2) {
                holder.dividerLabel = rowView.findViewById(R.id.birthday_list_text_divider);
                holder.dividerLabel.setText(date_result.get("divider") + " Birthdays");
            }
            rowView.setTag(holder);
        } else {
            // The recycled view comes from the pool of the same view type, so for types 1 and 2
            // its holder already has dividerLabel set.
            holder = (BirthdayViewHolder) view.getTag();
            holder.title.setText(date_result.get("fname") + " " + date_result.get("lname"));
            holder.date.setTag(date);
            holder.date.setText(dateFormat.format(cal.getTime()));
            holder.title.setTag(date_result.get("remainderid"));

            if (type == 1 || type == 2) {
                holder.dividerLabel.setText(date_result.get("divider") + " Birthdays");
            }
            // Visibility is set on every branch because a recycled row may still show the previous
            // row's icon and count.
            if (!"0".equals(datesLeft) && !"".equals(datesLeft)) {
                holder.daysLeft.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.VISIBLE);
                if (datesLeft.equalsIgnoreCase("1"))
                    holder.daysLeft.setText(datesLeft + " day");
                else
                    holder.daysLeft.setText(datesLeft + " days");
                holder.icon.setImageResource((R.drawable.ico_calendar));
            } else {
                if ("0".equals(datesLeft)) {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.icon.setImageResource((R.drawable.ico_party));
                } else
                    holder.icon.setVisibility(View.GONE);
                holder.daysLeft.setVisibility(View.GONE);
            }
        }
        return rowView;
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed through the adapter: every position gives a null item and id 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
