/*
 * Robolectric tests of the muhurtham year screen, opened with a CurrentYear string as the day view
 * sends it. monthContainer holds a child per month, and each child has an MScalendarGrid of day
 * cells, each tagged with its date as dd-MM-yyyy. The tests check those tags and a cell's click
 * through to the day view, the hand-off to the update screen for a year without data, side-by-side
 * cells at phone size, and light backgrounds on the coloured cells.
 */
package com.dranevia.tamilcalendar.calendarview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranevia.tamilcalendar.ForceUpdateActivity;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.Tamilcalendar;
import com.dranevia.tamilcalendar.subhamuhurtham;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The muhurtham year screen, opened with CurrentYear as the day view's button passes it. */
@RunWith(RobolectricTestRunner.class)
public class SubhamuhurthamTest {

    private static subhamuhurtham open(String year) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), subhamuhurtham.class)
                .putExtra("CurrentYear", year);
        subhamuhurtham s = Robolectric.buildActivity(subhamuhurtham.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return s;
    }

    @Test
    public void januaryMuhurthamDaysOpenTheDayView() {
        subhamuhurtham s = open("2025");
        // Child 0 of the container is January; its first two cells are tagged 01-01-2025 and
        // 06-01-2025.
        ViewGroup january = ((ViewGroup) s.findViewById(R.id.monthContainer)).getChildAt(0).findViewById(R.id.MScalendarGrid);
        TextView first = (TextView) january.getChildAt(0);
        assertEquals("01-01-2025", first.getTag());
        assertEquals("06-01-2025", january.getChildAt(1).getTag());
        // Cell text starts with the two-digit day number and a newline.
        assertTrue(first.getText().toString().startsWith("01\n"));

        // A click starts the day view with the cell's tag as clickDate and finishes this screen.
        first.performClick();
        Intent day = shadowOf(s).getNextStartedActivity();
        assertEquals(Tamilcalendar.class.getName(), day.getComponent().getClassName());
        assertEquals("01-01-2025", day.getStringExtra("clickDate"));
        assertTrue(s.isFinishing());
    }

    @Test
    public void yearWithoutDataOpensTheUpdateScreen() {
        // 2027 lies outside the data.
        subhamuhurtham s = open("2027");
        assertTrue(s.isFinishing());
        assertEquals(ForceUpdateActivity.class.getName(),
                shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void phoneSizeScrollsTheMonthsWithTheirDaysSideBySide() {
        subhamuhurtham s = open("2025");
        assertTrue(s.findViewById(R.id.scrollView1).getGlobalVisibleRect(new android.graphics.Rect()));
        ViewGroup january = ((ViewGroup) s.findViewById(R.id.monthContainer)).getChildAt(0).findViewById(R.id.MScalendarGrid);
        // The second cell's left edge must be at or past the first's right edge less one pixel, so
        // the cells sit in a row, not stacked.
        assertTrue(january.getChildAt(1).getLeft() > january.getChildAt(0).getRight() - 1);
    }

    @Test
    public void waxingMoonDaysAreReadableOnTheirCells() {
        ViewGroup months = open("2025").findViewById(R.id.monthContainer);
        int marked = 0;
        for (int m = 0; m < months.getChildCount(); m++) {
            ViewGroup grid = months.getChildAt(m).findViewById(R.id.MScalendarGrid);
            for (int i = 0; i < grid.getChildCount(); i++) {
                // Only cells with a ColorDrawable background count as marked; the rest are
                // skipped.
                if (!(grid.getChildAt(i).getBackground() instanceof android.graphics.drawable.ColorDrawable)) continue;
                marked++;
                // Luminance above 0.5 is a light colour, so the cell's text stays readable.
                assertTrue(android.graphics.Color.luminance(((android.graphics.drawable.ColorDrawable) grid.getChildAt(i).getBackground()).getColor()) > 0.5f);
            }
        }
        // Ensures the loop checked at least one marked cell, so the test cannot pass on none.
        assertTrue(marked > 0);
    }
}
