/*
 * Robolectric tests of the festival year list, the festival tab screen and the fasting month
 * pager, opened without extras, and of the redirect to the update screen when the device
 * calendar's year lies outside the data. These screens take the current year and month from
 * Calendar.getInstance, so the expected values are computed the same way. One test changes the
 * default locale to move that year, and the field captured when the test object is built restores
 * it after each test.
 */
package com.dranevia.tamilcalendar.calendarview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.dranevia.tamilcalendar.FastingActivity;
import com.dranevia.tamilcalendar.FestivalActivity;
import com.dranevia.tamilcalendar.ForceUpdateActivity;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.festival;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Locale;

/** The fasting months and the festival year lists, opened without extras as the app opens them; the year gate on the device calendar. */
@RunWith(RobolectricTestRunner.class)
public class FestivalFastingTest {

    /**
     * Captured when JUnit creates the test instance, before any test changes the default.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // The default locale is process-wide; a Thai locale left in place would shift the year
        // that Calendar reports.
        Locale.setDefault(deviceLocale);
    }

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    @Test
    public void holidayTileOpensTheFestivalTabsOfTheYear() {
        FestivalActivity years = open(FestivalActivity.class, intent(FestivalActivity.class));
        // The tile is found by its view tag "2" from the root view; its click starts festival with
        // position "2" and the current year.
        years.findViewById(R.id.yearSpinner).getRootView().findViewWithTag("2").performClick();
        Intent lists = shadowOf(years).getNextStartedActivity();
        assertEquals(festival.class.getName(), lists.getComponent().getClassName());
        assertEquals("2", lists.getStringExtra("position"));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), lists.getStringExtra("year"));

        // Opening festival with the captured intent gives a pager of 4 tabs that, for position
        // "2", starts on page 1.
        festival tabs = open(festival.class, lists);
        ViewPager pager = tabs.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void fastingOpensOnTheDevicesMonth() {
        FastingActivity fasting = open(FastingActivity.class, intent(FastingActivity.class));
        ViewPager pager = fasting.findViewById(R.id.pager);
        // Twelve pages, one per month; the current item equals Calendar.MONTH, which is zero
        // based, so 0 in January.
        assertEquals(12, pager.getAdapter().getCount());
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), pager.getCurrentItem());
    }

    /** A Thai-locale device counts years in the Buddhist era (2569), outside 2025-2026: both screens hand off to the update screen. */
    @Test
    public void yearOutsideTheDataOpensTheUpdateScreen() {
        Locale.setDefault(new Locale("th", "TH"));
        // Checks the premise: the Buddhist-era year exceeds 2026.
        assertTrue(Calendar.getInstance().get(Calendar.YEAR) > 2026);
        for (Class<? extends Activity> c : java.util.Arrays.asList(FestivalActivity.class, FastingActivity.class)) {
            Activity a = open(c, intent(c));
            assertTrue(a.isFinishing());
            assertEquals(ForceUpdateActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void phoneSizeShowsTheMonthPageOfFasts() {
        FastingActivity fasting = open(FastingActivity.class, intent(FastingActivity.class));
        ViewPager pager = fasting.findViewById(R.id.pager);
        // ViewPager keeps only nearby pages as children, so the loop tests each attached page, and
        // one visible tvTextView is enough.
        boolean seen = false; // the current month's page shows its last row
        for (int i = 0; i < pager.getChildCount(); i++)
            seen |= pager.getChildAt(i).findViewById(R.id.tvTextView).getGlobalVisibleRect(new android.graphics.Rect());
        assertTrue(seen);
    }
}
