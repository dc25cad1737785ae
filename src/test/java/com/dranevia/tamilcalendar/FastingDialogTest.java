/*
 * Starts fastingDialog with a month and a year passed as string extras, built by open(), and reads
 * the date text views it fills. The month is zero-based here, so "0" means January. The Tamil view
 * is the default, and one test turns ENGLISH_VIEW on first. A year without stored rows leaves the
 * text views holding something other than the 2025 dates.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The day view's fasting dialog, opened with the day's month and year as Tamilcalendar does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the dialog needs no app class (CalendarApp needs Hilt)
public class FastingDialogTest {

    private fastingDialog open(String month, String year) {
        // Both extras are strings, not ints, as the dialog reads them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), fastingDialog.class);
        intent.putExtra("fastingData", month);
        intent.putExtra("fastingYear", year);
        return Robolectric.buildActivity(fastingDialog.class, intent).setup().get();
    }

    @Test
    public void januaryFastingDaysInTamilView() {
        fastingDialog dialog = open("0", "2025");
        assertEquals("29", ((TextView) dialog.findViewById(R.id.asa)).getText().toString());
        assertEquals("13", ((TextView) dialog.findViewById(R.id.Pournami)).getText().toString());
        // Two fasting dates in one month are joined by ", ".
        assertEquals("10, 25", ((TextView) dialog.findViewById(R.id.ekadasi)).getText().toString());
    }

    @Test
    public void englishViewReadsTheEnglishRows() {
        // The English view is set before the activity is built, so it reads the English rows.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("ENGLISH_VIEW", true).commit();
        fastingDialog dialog = open("1", "2026");
        assertEquals("17", ((TextView) dialog.findViewById(R.id.asa)).getText().toString());
    }

    @Test
    public void yearWithoutRowsLeavesTheLabels() {
        fastingDialog dialog = open("0", "2027");
        // Only checks that January 2025's value does not show up for 2027.
        assertNotEquals("29", ((TextView) dialog.findViewById(R.id.asa)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void eachDateShowsOnScreenBesideItsFast() {
        fastingDialog dialog = open("0", "2025");
        android.view.View thiruvonam = dialog.findViewById(R.id.thiruvonam);
        assertEquals(true, thiruvonam.getGlobalVisibleRect(new android.graphics.Rect()));
        // The label beside a date is the first child of the date's parent, and it must be the
        // Tamil fast name.
        assertEquals(dialog.getString(R.string.daycal_fast_thiruvonam_ta),
                ((TextView) ((android.view.ViewGroup) thiruvonam.getParent()).getChildAt(0)).getText().toString());
    }
}
