/*
 * Opens each calendar and panchangam screen with the extras it needs, clicks its back view and
 * checks that the screen is finishing. backCloses does the build, idle, click and assert for one
 * screen, and intent adds the CurrentYear extra that every screen here receives.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dranevia.tamilcalendar.otc_auspicious.AuspiciousDashboard;
import com.dranevia.tamilcalendar.tharapalan.TharapalanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The back buttons of the calendar and panchangam screens call the screen's own finish handler (android:onClick). */
@RunWith(RobolectricTestRunner.class)
public class BackButtonsTest {

    /**
     * Idling lets startup work posted to the main looper finish before the click. The screen's
     * simple name is the assert message, so a failure names the screen.
     */
    private static void backCloses(Class<? extends Activity> c, int backId, Intent intent) {
        Activity a = Robolectric.buildActivity(c, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(backId).performClick();
        assertTrue(c.getSimpleName(), a.isFinishing());
    }

    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("CurrentYear", "2026");
    }

    @Test
    public void eachScreensBackButtonClosesIt() {
        com.dranevia.tamilcalendar.calendarview.DayViewTest.showcasesSeen();
        // clickDate uses the dd-MM-yyyy form, here 14 January 2025, as the day to open.
        backCloses(Tamilcalendar.class, R.id.dayview_back, intent(Tamilcalendar.class).putExtra("clickDate", "14-01-2025"));
        backCloses(MonthView.class, R.id.monthview_back, intent(MonthView.class));
        // The fasting dialog is given its fastingData and fastingYear extras on top of
        // CurrentYear.
        backCloses(fastingDialog.class, R.id.fasting_dialog_close, intent(fastingDialog.class).putExtra("fastingData", "0").putExtra("fastingYear", "2025"));
        backCloses(FastingActivity.class, R.id.fasting_back, intent(FastingActivity.class));
        backCloses(festival.class, R.id.festival_back, intent(festival.class).putExtra("position", "1").putExtra("year", "2026"));
        backCloses(SubahoraiActivity.class, R.id.subahorai_back, intent(SubahoraiActivity.class));
        backCloses(rahukalamActivity.class, R.id.rahukalam_back, intent(rahukalamActivity.class));
        backCloses(AuspiciousDashboard.class, R.id.auspicious_back, intent(AuspiciousDashboard.class));
        backCloses(TharapalanActivity.class, R.id.tharapalan_back, intent(TharapalanActivity.class));
    }
}
