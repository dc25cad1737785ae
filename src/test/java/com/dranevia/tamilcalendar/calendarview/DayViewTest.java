/*
 * Robolectric tests of the day view activity, opened with a clickDate extra in dd-MM-yyyy form.
 * The tests check Tamil and English fields read from the bundled store, the intents its buttons
 * start, a bottom-sheet promo fetched from a stub server, the date picker's year limits,
 * phone-size layout and the ad holder's progress bar. open marks the first-use showcases as seen
 * before building the activity, then idles the main looper so that posted work finishes before any
 * assertion. MonthViewTest reuses showcasesSeen for the same reason.
 */
package com.dranevia.tamilcalendar.calendarview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranevia.tamilcalendar.MonthView;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.Tamilcalendar;
import com.dranevia.tamilcalendar.fastingDialog;
import com.dranevia.tamilcalendar.subhamuhurtham;
import com.dranevia.testing.Backend;
import com.dranevia.stubserver.StubServer;

import androidx.fragment.app.DialogFragment;
import android.widget.Button;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The day view, opened with a clickDate as the month view's and muhurtham's day taps open it. */
@RunWith(RobolectricTestRunner.class)
public class DayViewTest {

    /** The first-use showcases count as seen (ShowCaseCircleView relayouts itself on every layout pass, which never idles here). */
    public static void showcasesSeen() {
        // commit writes synchronously, so the flags are stored before the activity reads them in
        // onCreate.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("CAN_SHOW_SHOWCASE_DAY_VIEW_SWIPE", false)
                .putBoolean("CAN_SHOW_SHOWCASE_DAY_VIEW_RESET", false)
                .putBoolean("CAN_SHOW_SHOWCASE_MONTH_VIEW_SWIPE", false)
                .putBoolean("CAN_SHOW_SHOWCASE_MONTH_VIEW_RESET", false).commit();
    }

    private static Tamilcalendar open(String clickDate) {
        showcasesSeen();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Tamilcalendar.class);
        // A null clickDate leaves the extra out, as the promo test does.
        if (clickDate != null) intent.putExtra("clickDate", clickDate);
        Tamilcalendar a = Robolectric.buildActivity(Tamilcalendar.class, intent).setup().get();
        // Runs the tasks posted during setup so the text fields are filled before tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String text(Tamilcalendar a, int id) {
        // The cast assumes the id names a TextView; an id missing from the layout throws here.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pongalShowsItsTamilDateFromTheStore() {
        // For 14-01-2025 the Tamil rows give month, date, festival and star.
        Tamilcalendar day = open("14-01-2025");
        assertEquals("தை", text(day, R.id.TAMIL_MONTH));
        assertEquals("1", text(day, R.id.TAMIL_DATE));
        assertEquals("14 ஜனவரி 2025", text(day, R.id.GROGORIAN_DATE));
        assertEquals("தை பொங்கல்", text(day, R.id.TAMIL_FESTIVAL));
        assertEquals("புனர்பூசம்", text(day, R.id.NATCHATHIRAM));
    }

    @Test
    public void englishViewReadsTheEnglishRowOfAnotherDate() {
        // Stored before open because the activity reads ENGLISH_VIEW while it is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("ENGLISH_VIEW", true).commit();
        Tamilcalendar day = open("14-01-2025");
        assertEquals("Thai", text(day, R.id.TAMIL_MONTH));
        assertEquals("Thai Pongal", text(day, R.id.TAMIL_FESTIVAL));
    }

    @Test
    public void buttonsOpenMonthViewMuhurthamAndFasting() {
        Tamilcalendar day = open("14-01-2025");
        // The fasting icon passes the month as "0", zero based for January from 14-01-2025, and
        // the year "2025", both as strings.
        day.findViewById(R.id.fasting_main_icon).performClick();
        Intent fasting = shadowOf(day).getNextStartedActivity();
        assertEquals(fastingDialog.class.getName(), fasting.getComponent().getClassName());
        assertEquals("0", fasting.getStringExtra("fastingData"));
        assertEquals("2025", fasting.getStringExtra("fastingYear"));

        // The muhurtham button passes the shown day's year as CurrentYear.
        day.findViewById(R.id.dayview_muhurtham).performClick();
        Intent next = shadowOf(day).getNextStartedActivity();
        assertEquals(subhamuhurtham.class.getName(), next.getComponent().getClassName());
        assertEquals("2025", next.getStringExtra("CurrentYear"));

        // A fresh activity is opened for the month button's check.
        day = open("14-01-2025");
        day.findViewById(R.id.dayview_month).performClick();
        assertEquals(MonthView.class.getName(), shadowOf(day).getNextStartedActivity().getComponent().getClassName());
        // The month button finishes the day view after starting MonthView.
        assertTrue(day.isFinishing());
    }

    @Test
    public void dayViewOfferOpensThePromoSheetAndItsTarget() {
        // Only this test needs the promo answer, so the stub starts here.
        StubServer server = Backend.start();
        Tamilcalendar day = open(null);
        assertTrue(Backend.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the sheet is shown 3 s after the answer
            return day.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet") != null;
        }));
        // The promo request for this screen carries section "DV".
        assertEquals("DV", server.lastRequest("/apps/api/bottomSheetPromo.php").param("section"));
        DialogFragment sheet = (DialogFragment) day.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet");
        Button more = sheet.getDialog().findViewById(R.id.button);
        assertEquals("மேலும் அறிய", more.getText().toString());
        assertTrue(((android.widget.ImageView) sheet.getDialog().findViewById(R.id.close)).getDrawable() != null);
        // The sheet's button starts OtcPremiumSections.
        more.performClick();
        assertEquals(com.dranevia.tamilcalendar.otc_premium.OtcPremiumSections.class.getName(),
                shadowOf(day).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void datePickerShowsPickedDaysOfTheDataYearsOnly() {
        Tamilcalendar day = open("14-01-2025");
        day.findViewById(R.id.date_picker_layout).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero based, so 0 is January.
        picker.updateDate(2027, 0, 15);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", text(day, R.id.TAMIL_DATE)); // 2027 has no data: the day stays

        day.findViewById(R.id.date_picker_layout).performClick();
        picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // 2026 is inside the data, so picking 15-01-2026 moves the day and shows Tamil date "2".
        picker.updateDate(2026, 0, 15);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", text(day, R.id.TAMIL_DATE));
        // The festival field can join several names with commas; only the first is compared.
        assertEquals("தை பொங்கல்", text(day, R.id.TAMIL_FESTIVAL).split(",")[0]);
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void phoneSizeShowsTheScrollingDayWithLabelledTimes() {
        Tamilcalendar day = open("14-01-2025");
        // At phone size the scrolling container must be at least partly on screen.
        assertTrue(day.findViewById(R.id.base_container).getGlobalVisibleRect(new Rect()));
        View rahu = day.findViewById(R.id.rahukalam_value);
        // The label for the rahu value is the first child of the value's parent, and it must read
        // the Tamil rahu string.
        assertEquals(day.getString(R.string.daycal_rahu_ta), ((TextView) ((ViewGroup) rahu.getParent()).getChildAt(0)).getText().toString());
        // The rasi container holds one child per rasi, twelve in all.
        assertEquals(12, ((ViewGroup) day.findViewById(R.id.rasi_container)).getChildCount());
    }

    @Test
    public void failedNativeAdHidesTheHolderProgress() {
        // the day's native slot is AdMob (the bundled jsonadsconfig) and ads load nothing
        assertEquals(View.GONE, open("14-01-2025").findViewById(R.id.dvad_container).findViewById(R.id.ad_progress_bar).getVisibility());
    }
}
