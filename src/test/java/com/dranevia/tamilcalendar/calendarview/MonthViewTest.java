/*
 * Robolectric tests of the month view as it opens without extras. The tests check its title and
 * day entries against the device's current date, match the festival rows under the grid with the
 * rows of the fasting dialog for the same month and year, pick January with the month spinner and
 * tap the cell for the 14th, and check the day button and phone-size layout. Expected values come
 * from Calendar.getInstance, so the tests follow whatever date the run has.
 */
package com.dranevia.tamilcalendar.calendarview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranevia.tamilcalendar.CalendarAdapter;
import com.dranevia.tamilcalendar.MonthView;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.Tamilcalendar;
import com.dranevia.tamilcalendar.fastingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The month view as the day view's month button opens it (no extras): the device's month, then January by the month picker; a day tap opens the day view. */
@RunWith(RobolectricTestRunner.class)
public class MonthViewTest {

    private static MonthView open() {
        // Marks the shared showcase flags as seen so the layout can settle before idling.
        DayViewTest.showcasesSeen();
        MonthView m = Robolectric.buildActivity(MonthView.class,
                new Intent(RuntimeEnvironment.getApplication(), MonthView.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return m;
    }

    @Test
    public void opensOnTheDevicesMonthWithItsRows() {
        MonthView month = open();
        Calendar now = Calendar.getInstance();
        String[] names = month.getResources().getStringArray(R.array.monthsTamil);
        // Title is the Tamil month name at the Calendar.MONTH index, a space, then the year, for
        // example names[0] + " 2025" in January 2025.
        assertEquals(names[now.get(Calendar.MONTH)] + " " + now.get(Calendar.YEAR),
                ((TextView) month.findViewById(R.id.TitleLabel)).getText().toString());
        // holidays holds one entry per day of the month, so its size is 28 to 31.
        assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), month.holidays.size());
    }

    private static String text(View v) {
        // trim drops padding so texts from the two screens compare equal.
        return ((TextView) v).getText().toString().trim();
    }

    /** Each row under the grid names its day(s) as the fasting dialog names them for the same month. */
    private static void assertRowsNamedAsFasting(MonthView month) {
        Calendar now = Calendar.getInstance();
        // fastingDialog takes month and year as strings, with the month zero based as Calendar
        // gives it.
        Intent i = new Intent(month, fastingDialog.class).putExtra("fastingData", String.valueOf(now.get(Calendar.MONTH)))
                .putExtra("fastingYear", String.valueOf(now.get(Calendar.YEAR)));
        // The row container is two parents above asa; its child 0 is skipped by starting r at 1.
        android.view.ViewGroup rows = (android.view.ViewGroup) Robolectric.buildActivity(fastingDialog.class, i).setup().get()
                .findViewById(R.id.asa).getParent().getParent();
        java.util.Set<String> named = new java.util.HashSet<>(), shown = new java.util.HashSet<>();
        for (int r = 1; r < rows.getChildCount(); r++) {
            android.view.ViewGroup row = (android.view.ViewGroup) rows.getChildAt(r);
            // Each dialog row is keyed as its second child's text, then its first, the same order
            // as the month rows' content and value.
            named.add(text(row.getChildAt(1)) + " " + text(row.getChildAt(0)));
        }
        android.view.ViewGroup info = month.findViewById(R.id.information_holder);
        for (int r = 0; r < info.getChildCount(); r++)
            shown.add(text(info.getChildAt(r).findViewById(R.id.month_festival_content)) + " "
                    + text(info.getChildAt(r).findViewById(R.id.month_festival_info_value)));
        // Sets drop duplicates, so twelve distinct entries must be present before the sets are
        // compared.
        assertEquals(12, shown.size());
        assertEquals(named, shown);
    }

    @Test
    public void festivalRowsNameTheirDaysAsTheFastingDialog() {
        assertRowsNamedAsFasting(open());
    }

    @Test
    public void englishViewReadsOnlyTheEnglishRows() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("ENGLISH_VIEW", true).commit();
        MonthView month = open();
        // The first of the month, so the date matches the activeDate of holidays[0], formatted in
        // the US locale, for example "January 01, 2025".
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(first.getActualMaximum(Calendar.DAY_OF_MONTH), month.holidays.size());
        assertEquals(new java.text.SimpleDateFormat("MMMM dd, yyyy", java.util.Locale.US).format(first.getTime()),
                ((java.util.Map) month.holidays.get(0)).get("activeDate"));
        assertRowsNamedAsFasting(month);
    }

    @Test
    public void januaryCellShowsThaiOneAndItsTapOpensTheDayView() {
        MonthView month = open();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        month.findViewById(R.id.TitleLabel).performClick();
        Spinner picker = month.findViewById(R.id.month_spinner);
        // Position 0 is January.
        picker.setSelection(0);
        picker.getOnItemSelectedListener().onItemSelected(picker, null, 0, 0); // the pick as the spinner reports it
        shadowOf(Looper.getMainLooper()).idle();

        // dateList holds yyyy-MM-dd strings; the index of the 14th of January is the cell's
        // adapter position.
        int pos = CalendarAdapter.dateList.indexOf(year + "-01-14");
        assertTrue(pos >= 0);
        // getView builds the cell fresh, with no view to reuse.
        View cell = month.calendarGrid.getAdapter().getView(pos, null, month.calendarGrid);
        assertEquals("14", ((TextView) cell.findViewById(R.id.tamilDate)).getText().toString()); // the day number
        assertEquals("1", ((TextView) cell.findViewById(R.id.dateText)).getText().toString());   // Thai 1 from the store

        long t = SystemClock.uptimeMillis();
        // A down and up pair gives the grid a full touch sequence before the item click.
        month.calendarGrid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        month.calendarGrid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        month.calendarGrid.performItemClick(cell, pos, pos);
        Intent day = shadowOf(month).getNextStartedActivity();
        assertEquals(Tamilcalendar.class.getName(), day.getComponent().getClassName());
        // clickDate goes out as dd-MM-yyyy, for example "14-01-2025".
        assertEquals("14-01-" + year, day.getStringExtra("clickDate"));
        assertTrue(month.isFinishing());
    }

    @Test
    public void dayViewButtonOpensTheDayView() {
        MonthView month = open();
        month.findViewById(R.id.monthview_day).performClick();
        assertEquals(Tamilcalendar.class.getName(), shadowOf(month).getNextStartedActivity().getComponent().getClassName());
        assertTrue(month.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void phoneSizeShowsTheGridCells() {
        View grid = open().findViewById(R.id.gridview);
        assertTrue(grid.getGlobalVisibleRect(new android.graphics.Rect()));
        // At least 28 cells, the fewest days any month has.
        assertTrue(((android.widget.GridView) grid).getChildCount() >= 28);
    }
}
