/*
 * Turns a tap on a month-grid cell into a jump to the day screen. It reads the cell's date string
 * from CalendarAdapter.dateList and reorders it, logs an analytics event, finishes the month
 * activity, then passes the date as the clickDate extra.
 */
package com.dranevia.tamilcalendar;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class DayClickListener implements AdapterView.OnItemClickListener {
    private final MonthView monthView;

    DayClickListener(MonthView ctx){
        this.monthView = ctx;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View v, int position,
                            long id) {
        String dateEntry = (String) CalendarAdapter.dateList.get(position);
        String[] parts = dateEntry.split("-");
        String stryr = parts[0];
        String strmnth = parts[1];
        String strdt = parts[2];
        // Year-month-day becomes day-month-year, e.g. "2025-03-14" gives "14-03-2025".
        String str_clickedDate = strdt + "-" + strmnth + "-" + stryr;

        if (monthView.analytics != null) {
            monthView.analytics.logCustomEvent("MONTH_VIEW", "monthview_action", "DayView_Grid_Item", 0L);
        }

        monthView.finish();
        Intent dayView = new Intent(monthView, Tamilcalendar.class);
        dayView.putExtra("clickDate", str_clickedDate);
        monthView.startActivity(dayView);
    }
}
