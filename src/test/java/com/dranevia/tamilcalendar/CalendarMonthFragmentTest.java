/*
 * Hosts one fasting-month tab in a bare FragmentActivity and reads two of its text views for a
 * given month and year. open() uses commitNow, so the fragment's views exist by the time
 * findViewById runs right after it.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** One month tab of the fasting screen, as its pager builds it (CalendarMonthFragment.newInstance). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the tab needs no app class (CalendarApp needs Hilt)
public class CalendarMonthFragmentTest {

    /**
     * The month and year are handed to newInstance unchanged, just as the pager passes them.
     */
    private FragmentActivity open(int month, int year) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CalendarMonthFragment.newInstance(month, year)).commitNow();
        return host;
    }

    @Test
    public void monthTabShowsThatMonthsFastingDays() {
        // The expected texts are the values stored for this month and year.
        FragmentActivity host = open(9, 2025);
        assertEquals("21", ((TextView) host.findViewById(R.id.dateTextView)).getText().toString());
        assertEquals("7", ((TextView) host.findViewById(R.id.poTextView)).getText().toString());
    }
}
