/*
 * Builds the day grid for one Gregorian month and draws each cell with its Tamil date, festival
 * state, moon and tithi images, mugurtham, birthday and note markers. The constructor moves the
 * given calendar to the 1st. buildGrid then fetches the event lists from the owning MonthView
 * through loadEvents and fills the static dateList with one "yyyy-MM-dd" string per cell, from a
 * Sunday-based start through whole weeks. getView reads a cell's string back, and only cells of
 * the displayed month look up per-day data in dayInfos, bdateEvents and rdateEvents. Cells from
 * the neighbouring months stay blank and white, and isEnabled disables them.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarAdapter extends BaseAdapter {
    /**
     * Holds the same Context as context; this is the reference that loadEvents casts to MonthView.
     */
    private final Context monthView;
    private final Calendar currentCal;
    private final Context context;
    DateFormat dateFormat;
    // "yyyy-MM-dd" string for every cell of the month grid
    public static List dateList;
    /**
     * Per-day maps from MonthView.getHolidays, read in getView under the keys tamilDate,
     * dayFestival, mugurtham and tithiImages.
     */
    public ArrayList dayInfos;
    /**
     * Maps whose "bdate" value is a day-of-month number; getView matches cells on that number
     * alone.
     */
    public ArrayList bdateEvents = new ArrayList();
    /**
     * Maps whose "rdate" value is a day-of-month number, matched the same way as birthdays.
     */
    public ArrayList rdateEvents = new ArrayList();
    /**
     * Copy of the displayed month that daysInPrevMonth moves back one month; gridStartCal is
     * cloned from it.
     */
    public GregorianCalendar prevMonthCal;
    /**
     * Walking cursor: set to the first grid date, then advanced one day per cell while dateList
     * fills.
     */
    public GregorianCalendar gridStartCal;
    int firstDayOfWeek;
    int maxWeeks;
    int prevMonthDays;
    int gridStartDay;
    int totalCells;
    String dateStr;
    /**
     * Tithi image names for the cell being drawn. getView resets all four to empty before each
     * current-month cell, so one cell's images never carry into the next.
     */
    String tithiImage2;
    String tithiImage3;
    String tithiImage4;
    String tithiImage5;
    /**
     * Date the adapter was created for, in the same format as dateList, so a plain string
     * comparison finds the today cell.
     */
    String today;

    /**
     * Stores the caller's calendar by reference and sets its day to 1, so the caller's object
     * changes too.
     */
    public CalendarAdapter(Context ctx, GregorianCalendar currentCal) {
        monthView = ctx;
        // dateList is static, so every adapter shares it; a new adapter replaces it, and older
        // instances then read the new month's dates.
        CalendarAdapter.dateList = new ArrayList();
        // Changes the default locale for the whole process, not just for this adapter.
        Locale.setDefault(Locale.US);
        this.currentCal = currentCal;
        // Cloned before the day is reset to 1, so today keeps the caller's day of month.
        GregorianCalendar todayCal = (GregorianCalendar)currentCal.clone();
        context = ctx;
        
        currentCal.set(Calendar.DAY_OF_MONTH, 1);
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        today = dateFormat.format(todayCal.getTime());
        buildGrid();
    }

    /**
     * Moves prevMonthCal to the month before currentCal and returns that month's length.
     * prevMonthCal must already be a clone of currentCal, as buildGrid arranges; before that it is
     * null.
     */
    private int daysInPrevMonth() {
        if (currentCal.get(GregorianCalendar.MONTH) == currentCal
                .getActualMinimum(GregorianCalendar.MONTH)) {
            // January wraps to December of the year before: the copy becomes December 1 of the
            // previous year, and 31 is returned.
            prevMonthCal.set((currentCal.get(GregorianCalendar.YEAR) - 1),
                    currentCal.getActualMaximum(GregorianCalendar.MONTH), 1);

        } else {
            // The copy still sits on day 1, so stepping back a month never overflows: March 1
            // becomes February 1, returning 28 or 29.
            prevMonthCal.set(GregorianCalendar.MONTH, currentCal.get(GregorianCalendar.MONTH) - 1);
        }
        return prevMonthCal.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);

    }

    /**
     * The Context must be a MonthView, or the casts throw ClassCastException. An empty holiday
     * list leaves dayInfos empty. Empty birthday or note
     * results leave those lists empty.
     */
    public void loadEvents() {

        bdateEvents.clear();

        rdateEvents.clear();
        ArrayList result = ((MonthView) monthView).getHolidays();
        ArrayList bresult = ((MonthView) monthView).getBirthdays();
        ArrayList rresult = ((MonthView) monthView).getNotes();
        if (result.size() != 0) {
            dayInfos = result;
        } else {
            dayInfos = new ArrayList();
        }
        if (!bresult.isEmpty()) {
            bdateEvents = bresult;
        }
        if (!rresult.isEmpty()) {
            rdateEvents = rresult;
        }
    }

    public int getColor(int id) {
        return ContextCompat.getColor(context, id);
    }

    /**
     * Rebuilds dateList for currentCal's month. loadEvents runs first so getView's event lookups
     * match the new grid, and prevMonthCal is cloned before daysInPrevMonth uses it.
     */
    public void buildGrid() {

        loadEvents();
        CalendarAdapter.dateList.clear();

        Locale.setDefault(Locale.US);
        prevMonthCal = (GregorianCalendar) currentCal.clone();
        // DAY_OF_WEEK of the 1st, with Sunday as 1 and Saturday as 7, so it is one more than the
        // number of cells before the 1st.
        firstDayOfWeek = currentCal.get(Calendar.DAY_OF_WEEK);
        maxWeeks = currentCal.getActualMaximum(Calendar.WEEK_OF_MONTH);
        // Whole weeks only: a month spanning 5 weeks gives 35 cells, one spanning 6 gives 42.
        totalCells = maxWeeks * 7;
        prevMonthDays = daysInPrevMonth();

        // Last previous-month day before the grid starts: a month whose 1st is a Wednesday (4),
        // after a 30-day month, gives 30 - 3 = 27, so the grid opens on the 28th.
        gridStartDay = prevMonthDays - (firstDayOfWeek - 1);

        gridStartCal = (GregorianCalendar) prevMonthCal.clone();
        // When the 1st is a Sunday, gridStartDay equals the previous month's length, e.g. 31, and
        // the lenient calendar rolls day 32 into the 1st of the displayed month.
        gridStartCal.set(GregorianCalendar.DAY_OF_MONTH, gridStartDay + 1);

        // Formats before advancing, so cell 0 is the grid start date and each later cell is one
        // day on.
        for (int n = 0; n < totalCells; n++) {
            dateStr = dateFormat.format(gridStartCal.getTime());
            gridStartCal.add(GregorianCalendar.DAY_OF_MONTH, 1);
            CalendarAdapter.dateList.add(dateStr);
        }
    }

    /**
     * Styles the today cell: the outer general view turns green when isHoliday is "Y" and white
     * otherwise, while the date and content layouts always turn white. isHoliday must not be null.
     * Returns the same row.
     */
    public View applyRowBackground(View row, String isHoliday) {
        if (isHoliday.equals("Y")) {
            row.findViewById(R.id.general).setBackgroundColor(
                    getColor(R.color.greenlight2));
        } else
            row.findViewById(R.id.general).setBackgroundColor(
                    getColor(R.color.whitelight));

        row.findViewById(R.id.date_layout).setBackgroundColor(
                getColor(R.color.whitelight));
        row.findViewById(R.id.content_layout).setBackgroundColor(
                getColor(R.color.whitelight));
        return row;

    }

    /**
     * One entry per grid cell, so the count equals totalCells from the last buildGrid.
     */
    public int getCount() {
        return CalendarAdapter.dateList.size();
    }

    public Object getItem(int position) {
        return CalendarAdapter.dateList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches a day cell's child views in the row tag so recycled rows skip findViewById.
     */
    public static class ViewHolder {

        ImageView moonIcon, firstTithiIcon, secondTithiIcon, thirdTithiIcon, mugurthamIcon, reminderIcon,birthdayIcon;
        LinearLayout cellLayout;
        TextView tamilDateText, festivalText ;

    }

    /**
     * Draws one grid cell. A recycled row keeps its holder, and every icon and text is reset
     * before filling, so nothing from the cell it showed earlier remains.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.day, null, true);

            holder.moonIcon = row.findViewById(R.id.moon);
            holder.firstTithiIcon = row.findViewById(R.id.tithiIcon);
            holder.secondTithiIcon = row.findViewById(R.id.tithiIcon2);
            holder.thirdTithiIcon = row.findViewById(R.id.tithiIcon3);
            holder.mugurthamIcon = row.findViewById(R.id.mugurthamIcon);
            holder.reminderIcon = row.findViewById(R.id.reminderIcon);
            holder.birthdayIcon = row.findViewById(R.id.birthdayIcon);
            holder.cellLayout = row.findViewById(R.id.content_layout);
            holder.tamilDateText = row.findViewById(R.id.tamilDate);
            holder.festivalText = row.findViewById(R.id.dateText);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        // An earlier use of this row may have hidden the content layout at the end of this method.
        holder.cellLayout.setVisibility(View.VISIBLE);
        String[] dateStr = ((String) CalendarAdapter.dateList.get(position))
                .split("-");
        // Strips leading zeros for display: "05" becomes "5".
        String day = dateStr[2].replaceFirst("^0*", "");// date
        int month = Integer.parseInt(dateStr[1]);
        int dateInt = Integer.parseInt(dateStr[2]);
        // Calendar.MONTH is zero-based, so one is added to compare with the month parsed from the
        // string.
        int currentMonth = currentCal.get(GregorianCalendar.MONTH) + 1;
        // Flags are "Y"/"N" strings; these defaults stand for neighbouring-month cells and for
        // data absent from dayInfos.
        String tamilDate = "", isHoliday = "N", isBirthday = "N", isReminder = "N", mugurthamExists = "N", noEvents = "Y";
        holder.tamilDateText.setText("");
        holder.festivalText.setText("");
        holder.moonIcon.setVisibility(View.GONE);
        holder.firstTithiIcon.setVisibility(View.GONE);
        holder.secondTithiIcon.setVisibility(View.GONE);
        holder.thirdTithiIcon.setVisibility(View.GONE);
        holder.mugurthamIcon.setVisibility(View.GONE);
        holder.birthdayIcon.setVisibility(View.GONE);
        holder.reminderIcon.setVisibility(View.GONE);
        // dayInfos is indexed by day of month minus 1, so the 15th reads entry 14. It must hold
        // one entry per day, starting at day 1, and is replaced by every holiday load, empty or
        // not.
        if (currentMonth == month) {
            int count = this.dayInfos.size();
            tithiImage2 = "";
            tithiImage3 = "";
            tithiImage4 = "";
            tithiImage5 = "";
            try {
                if (count != 0) {
                    tamilDate = (String) ((HashMap) this.dayInfos.get(dateInt - 1)).get("tamilDate");
                    String dayFestival  = (String) ((HashMap) this.dayInfos.get(dateInt - 1)).get("dayFestival");
                    mugurthamExists = (String) ((HashMap) this.dayInfos.get(dateInt - 1)).get("mugurtham");
                    // an unparsable festival entry is judged by its raw text
                    try {
                        JSONObject dayFestivalObj =  new JSONObject(dayFestival);
                        dayFestival = dayFestivalObj.getString("info").trim();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // isHoliday depends only on a non-empty festival text, and it drives the green
                    // backgrounds below.
                    if (!dayFestival.isEmpty()) {
                        isHoliday  = "Y";
                    } else {
                        isHoliday  = "N";
                    }
                    JSONObject tithiImageObject = null;
                    String tithiImages = (String) ((HashMap) this.dayInfos.get(dateInt - 1)).get("tithiImages");
                    // A null tithiImages entry leaves all four tithi names empty.
                    if (tithiImages != null) {
                        tithiImageObject = new JSONObject(tithiImages);
                    }

                    if (tithiImageObject != null) {
                        // getString throws when a key is absent, and the outer catch keeps the
                        // names read so far: a missing "3" leaves tithiImage2 set and 3 to 5
                        // empty.
                        tithiImage2 = tithiImageObject.getString("2");
                        tithiImage3 = tithiImageObject.getString("3");
                        tithiImage4 = tithiImageObject.getString("4");
                        tithiImage5 = tithiImageObject.getString("5");
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Birthdays match on day of month only: an entry with bdate "7" marks the 7th. A
            // missing bdate throws from requireNonNull and a non-numeric one throws
            // NumberFormatException; neither is caught here.
            if (this.bdateEvents != null && this.bdateEvents.size() != 0) {
                for (int nextEvents = 0; nextEvents < this.bdateEvents.size(); nextEvents++) {
                    String bdate = (String) ((HashMap) this.bdateEvents.get(nextEvents)).get("bdate");
                    Objects.requireNonNull(bdate);
                    if (Integer.parseInt(bdate) == (dateInt)) {
                        isBirthday = "Y";
                        holder.birthdayIcon.setImageResource(R.drawable.bcake);
                        holder.birthdayIcon.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        holder.birthdayIcon.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.birthdayIcon.setVisibility(View.GONE);
            }

            // Notes follow the same day-only matching and failure rules, reading rdate instead.
            if (this.rdateEvents != null && this.rdateEvents.size() != 0) {
                for (int nextEvents = 0; nextEvents < this.rdateEvents.size(); nextEvents++) {
                    String rdate = (String) ((HashMap) this.rdateEvents.get(nextEvents)).get("rdate");
                    Objects.requireNonNull(rdate);
                    if (Integer.parseInt(rdate) == (dateInt)) {
                        isReminder = "Y";
                        holder.reminderIcon.setImageResource(R.drawable.notes);
                        holder.reminderIcon.setVisibility(View.VISIBLE);

                        break;
                    } else {
                        holder.reminderIcon.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.reminderIcon.setVisibility(View.GONE);
            }
            holder.tamilDateText.setText(day);
            // With both a note and a birthday the festival line is blanked; otherwise it shows the
            // Tamil date from dayInfos, or nothing when none was read.
            if(isReminder.equals("Y") && isBirthday.equals("Y")) {
                holder.festivalText
                        .setText("");
            } else {
                holder.festivalText
                        .setText(tamilDate);
            }
            // "blackmoon" and "fullmoon" show their moon drawables and mark the cell as having
            // content. Any other non-empty value hides the icon, and an empty value leaves it
            // hidden; both of those set noEvents to "N".
            if(!this.tithiImage2.isEmpty()) {
                holder.moonIcon.setVisibility(View.VISIBLE);
                if (this.tithiImage2.equals("blackmoon")) {
                    holder.moonIcon.setImageResource(R.drawable.moon2);
                    noEvents = "Y";
                } else if (this.tithiImage2.equals("fullmoon")) {
                    holder.moonIcon.setImageResource(R.drawable.fullmoon1);
                    noEvents = "Y";
                } else {
                    holder.moonIcon.setVisibility(View.GONE);
                    noEvents = "N";
                }
            } else {
                noEvents = "N";
            }

            // Any non-empty tithi name from 3 to 5 marks the cell as having content, overriding an
            // "N" from the moon check.
            if(!this.tithiImage3.isEmpty()) {
                holder.firstTithiIcon.setVisibility(View.VISIBLE);
                String mDrawableName = this.tithiImage3;
                // The name is resolved to a drawable id at runtime; getIdentifier returns 0 when
                // no drawable has that name.
                int resID = context.getResources().getIdentifier(mDrawableName , "drawable", context.getPackageName());
                holder.firstTithiIcon.setImageResource(resID);
                noEvents = "Y";
            }
            if(!this.tithiImage4.isEmpty()) {
                holder.secondTithiIcon.setVisibility(View.VISIBLE);
                String mDrawableName = this.tithiImage4;
                int resID = context.getResources().getIdentifier(mDrawableName , "drawable", context.getPackageName());
                holder.secondTithiIcon.setImageResource(resID);
                noEvents = "Y";
            }
            if(!this.tithiImage5.isEmpty()) {
                holder.thirdTithiIcon.setVisibility(View.VISIBLE);
                String mDrawableName = this.tithiImage5;
                int resID = context.getResources().getIdentifier(mDrawableName , "drawable", context.getPackageName());
                holder.thirdTithiIcon.setImageResource(resID);
                noEvents = "Y";
            }
            // The mugurtham icon shows for "Y" but does not change noEvents.
            if (mugurthamExists!=null && mugurthamExists.equals("Y")) {
                holder.mugurthamIcon.setVisibility(View.VISIBLE);
                holder.mugurthamIcon.setImageResource(R.drawable.mugurtham);
            }

        } else {
            // Neighbouring-month cells get no data and always hide the content layout.
            isHoliday = "N";
            noEvents = "N";
        }

        // noEvents is "N" when there is neither a recognised moon nor a tithi image 3 to 5;
        // birthdays, notes and mugurtham do not count.
        if (noEvents.equalsIgnoreCase("N")) {
            holder.cellLayout.setVisibility(View.GONE);
        }


        // The today cell gets the applyRowBackground styling only when it falls in the displayed
        // month.
        if (((String) CalendarAdapter.dateList.get(position)).equals(today)) {
            if(currentMonth == month) {
                row = applyRowBackground(row, isHoliday);
            }

        }else{
            // Other current-month cells reset to transparent and white, then the date and content
            // layouts turn green for holidays.
            if(currentMonth == month) {
                row.findViewById(R.id.general).setBackgroundColor(Color.TRANSPARENT);
                row.findViewById(R.id.date_layout).setBackgroundColor(Color.WHITE);
                row.findViewById(R.id.content_layout).setBackgroundColor(Color.WHITE);
                if (isHoliday.equals("Y")) {
                    row.findViewById(R.id.date_layout).setBackgroundColor(getColor(R.color.greenlight2));
                    row.findViewById(R.id.content_layout).setBackgroundColor(getColor(R.color.greenlight2));
                }
            }else{
                // Neighbouring-month cells are plain white throughout.
                row.findViewById(R.id.general).setBackgroundColor(Color.WHITE);
                row.findViewById(R.id.date_layout).setBackgroundColor(Color.WHITE);
                row.findViewById(R.id.content_layout).setBackgroundColor(Color.WHITE);
            }

        }

        return row;
    }

    /**
     * Returning false makes the list view ask isEnabled for each cell.
     */
    public boolean areAllItemsEnabled() {
        return false;

    }

    /**
     * Only cells of the displayed month are enabled. A parse failure or an out-of-range position
     * prints the exception and disables the cell.
     */
    public boolean isEnabled(int position) {
        try {

            String[] dateStr = ((String) CalendarAdapter.dateList.get(position))
                    .split("-");

            // Converted to zero-based to compare with Calendar.MONTH: the month "03" gives 2,
            // which is March.
            int month = Integer.parseInt(dateStr[1]) - 1;

            return (month == currentCal.get(GregorianCalendar.MONTH));

        } catch (Exception e) {
            e.printStackTrace();

        }
        return false;
    }

}
