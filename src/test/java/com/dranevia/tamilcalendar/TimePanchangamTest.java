/*
 * Robolectric checks of the time-panchangam screens: the hub's three links, the Gowri, hora and
 * rahukalam pagers opening on the current weekday, the tharapalan list, and the yearly special-day
 * lists. open() builds each activity from an intent made by intent() and idles the main looper.
 * array() reads the string arrays that hold the expected texts, and the today field gives the
 * weekday index that pages are compared against. Several tests use a 360dp by 720dp xhdpi screen
 * and check that labels are on screen and stand above what they name, using Screen.top for
 * positions.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.tamilcalendar.otc_auspicious.AshtamiNavami;
import com.dranevia.tamilcalendar.otc_auspicious.AuspiciousDashboard;
import com.dranevia.tamilcalendar.tharapalan.TharapalanActivity;
import com.dranevia.testing.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The time-panchangam hub and its weekday screens, and the special-day lists. */
@RunWith(RobolectricTestRunner.class)
public class TimePanchangamTest {
    /**
     * DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7, so subtracting one gives an index from 0
     * to 6 with Sunday at 0; a Wednesday gives 4 - 1 = 3.
     */
    private final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;

    private static <T extends Activity> T open(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        // Idling runs the posted work, such as the pager creating its pages, before tests read the
        // children.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    /**
     * Reads from the application's resources, so the expected texts use the same locale as the
     * screens.
     */
    private String[] array(int id) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(id);
    }

    @Test
    public void hubOpensGowriSubahoraiAndTharapalan() {
        subahori hub = open(subahori.class, intent(subahori.class));
        hub.findViewById(R.id.subahori_gowri).performClick();
        assertEquals(GowriActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.subahori_horai).performClick();
        assertEquals(SubahoraiActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.subahori_tharapalan).performClick();
        assertEquals(TharapalanActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gowriOpensOnTodaysPeriods() {
        GowriActivity gowri = open(GowriActivity.class, intent(GowriActivity.class));
        ViewPager pager = gowri.findViewById(R.id.viewpager);
        // The pager must open on the page whose index matches today.
        assertEquals(today, pager.getCurrentItem());
        boolean found = false;
        // ViewPager keeps only the current page and its neighbours as children, in no fixed order,
        // so every child is searched for today's Gowri heading.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView t = pager.getChildAt(i).findViewById(R.id.txtDayList);
            if (t != null && t.getText().toString().equals(array(R.array.gowri_day_ta)[today])) found = true;
        }
        assertTrue(found);
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void subahoraiShowsTodaysHorasAndTheirMeaning() {
        SubahoraiActivity horai = open(SubahoraiActivity.class, intent(SubahoraiActivity.class));
        ViewPager pager = horai.findViewById(R.id.viewpager);
        assertEquals(today, pager.getCurrentItem());
        // There are seven weekday arrays, chosen by today's index, and entry 0 is the first hora
        // name of that day.
        String[] names = array(new int[]{R.array.week1, R.array.week2, R.array.week3, R.array.week4,
                R.array.week5, R.array.week6, R.array.week7}[today]);
        android.view.View page = null;
        for (int i = 0; i < pager.getChildCount() && page == null; i++) {
            TextView t = pager.getChildAt(i).findViewById(R.id.textView5);
            // The page is found by its first hora name because child order does not match page
            // index.
            if (t != null && t.getText().toString().equals(names[0])) page = pager.getChildAt(i);
        }
        assertTrue(page != null);
        page.findViewById(R.id.i1_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(R.id.dialogueTitleBox);
        // The dialog title is the hora name followed by a space and a fixed Tamil suffix.
        assertEquals(names[0] + " ஓரை", title.getText().toString());
        assertEquals(1, title.getLineCount()); // the dialog spans the screen, as the reminder dialog does
        // Equal decor widths mean the dialog window fills the screen width.
        assertEquals(horai.getWindow().getDecorView().getWidth(), dialog.getWindow().getDecorView().getWidth());
    }

    /** The hora description dialog shows just its text, not a copy of the screen. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void horaDescriptionShowsItsText() {
        SubahoraiActivity horai = open(SubahoraiActivity.class, intent(SubahoraiActivity.class));
        // info_id opens the description dialog.
        horai.findViewById(R.id.info_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.contentTxtView);
        // The text must be non-empty and at least partly on screen.
        assertTrue(text.getText().length() > 0 && text.getGlobalVisibleRect(new android.graphics.Rect()));
        // A null viewpager lookup shows that the dialog holds its own content and not the screen's
        // layout.
        assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.viewpager));
    }

    /** rahukalamActivity waits for ActivityHelper (a shared helper no class holds yet); skipped until it is in the build. */
    @Test
    @SuppressWarnings("unchecked")
    public void rahukalamOpensOnTodaysTimes() {
        Class<? extends Activity> c;
        try {
            // The class is looked up by name, so this file compiles whether or not
            // rahukalamActivity exists.
            c = (Class<? extends Activity>) Class.forName("com.dranevia.tamilcalendar.rahukalamActivity");
        } catch (ClassNotFoundException e) {
            // assumeTrue(false) throws an assumption failure, which JUnit reports as a skipped
            // test rather than a failure.
            org.junit.Assume.assumeTrue("rahukalamActivity is not in the build yet", false);
            // This line never runs, but the compiler needs it: without the return, c would not be
            // definitely assigned below.
            return;
        }
        Activity rahu = open(c, intent(c));
        ViewPager pager = rahu.findViewById(R.id.vpViewPager);
        assertEquals(today, pager.getCurrentItem());
        boolean found = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView t = pager.getChildAt(i).findViewById(R.id.txtTitle);
            // The page title is compared with today's entry of month_names1.
            if (t != null && t.getText().toString().equals(array(R.array.month_names1)[today])) found = true;
        }
        assertTrue(found);
    }

    @Test
    public void tharapalanListsTheDayStarsForABirthStar() {
        TharapalanActivity thara = open(TharapalanActivity.class, intent(TharapalanActivity.class));
        RecyclerView list = thara.findViewById(R.id.rv_items);
        // The list must have exactly 27 rows.
        assertEquals(27, list.getAdapter().getItemCount());
        // measure(0, 0) passes UNSPECIFIED specs, and the fixed 1000 by 4000 layout then gives
        // room to bind the row at position 2, which is read below.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        TextView palan = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.txt_palan);
        // The third row's palan text must start with a fixed Tamil phrase.
        assertTrue(palan.getText().toString().startsWith("விபத் தாரை"));
    }

    @Test
    public void specialDaysHubOpensAshtamiNavamiAndKarinal() {
        // The year travels as a string extra and must be forwarded unchanged to the opened list.
        AuspiciousDashboard hub = open(AuspiciousDashboard.class, intent(AuspiciousDashboard.class).putExtra("CurrentYear", "2026"));
        hub.findViewById(R.id.card1).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(AshtamiNavami.class.getName(), next.getComponent().getClassName());
        // card1 opens AshtamiNavami in its "ASH" mode; the "NAV" mode is reached through the tile3
        // label in the next test.
        assertEquals("ASH", next.getStringExtra("type"));
        assertEquals("2026", next.getStringExtra("CurrentYear"));
        hub.findViewById(R.id.card2).performClick();
        assertEquals(Karinal.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void aTapOnTheNavamiLabelOpensNavami() {
        AuspiciousDashboard hub = open(AuspiciousDashboard.class, intent(AuspiciousDashboard.class).putExtra("CurrentYear", "2026"));
        android.view.View label = hub.findViewById(R.id.tile3);
        // The label must be at least partly on screen before it can be tapped.
        assertTrue(label.getGlobalVisibleRect(new android.graphics.Rect()));
        int[] xy = new int[2];
        // Window coordinates match the decor view's own, so a point ten pixels right of and below
        // the label's top-left corner falls inside any label larger than that.
        label.getLocationInWindow(xy);
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same time and place make a tap that goes through the window's
        // normal touch dispatch, so whichever view receives it, the label or a parent, must open
        // navami.
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
            hub.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, xy[0] + 10, xy[1] + 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the type extra is checked: the tap must open "NAV" mode.
        assertEquals("NAV", shadowOf(hub).getNextStartedActivity().getStringExtra("type"));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void karinalAndAshtamiTitlesStandAboveTheirLists() {
        Karinal kari = open(Karinal.class, intent(Karinal.class).putExtra("CurrentYear", "2026"));
        // The karinal title's top must be above the list's top.
        assertTrue(Screen.top(kari.findViewById(R.id.panel_title)) < Screen.top(kari.findViewById(R.id.list)));
        AshtamiNavami days = open(AshtamiNavami.class, intent(AshtamiNavami.class).putExtra("type", "ASH").putExtra("CurrentYear", "2026"));
        assertTrue(Screen.top(days.findViewById(R.id.title)) < Screen.top(days.findViewById(R.id.tabs)));
        android.view.View tabs = days.findViewById(R.id.tabs); // the first row shown, whole, below the tabs
        // The bottom edge of the tabs must be at or above the first row's top, so no part of the
        // row lies under the tabs.
        assertTrue(Screen.top(tabs) + tabs.getHeight() <= Screen.top(((RecyclerView) days.findViewById(R.id.day_list)).getChildAt(0)));
    }

    @Test
    public void ashtamiListsTheYearsDaysWithTimings() {
        AshtamiNavami days = open(AshtamiNavami.class, intent(AshtamiNavami.class).putExtra("type", "ASH").putExtra("CurrentYear", "2026"));
        RecyclerView list = days.findViewById(R.id.day_list);
        // The 2026 ashtami list must have at least 24 rows.
        assertTrue(list.getAdapter().getItemCount() >= 24);
    }

    /** At phone size: a row reads date, weekday - phase, then its labelled start - end times. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void ashtamiRowsSeparateTheirValuesAndLabelTheTimes() {
        // The year is 2025 here, and the regex below requires it in each row's date line.
        AshtamiNavami days = open(AshtamiNavami.class, intent(AshtamiNavami.class).putExtra("type", "ASH").putExtra("CurrentYear", "2025"));
        android.view.View row = days.<RecyclerView>findViewById(R.id.day_list).getChildAt(0);
        // Two digits, a space, an ASCII word (Java's \w matches only ASCII without the Unicode
        // flag), a space, 2025 and a comma, then two space-free parts joined by " - ".
        assertTrue(((TextView) row.findViewById(R.id.dayView)).getText().toString().matches("\\d\\d \\w+ 2025, \\S+ - \\S+"));
        android.view.View label = row.findViewById(R.id.rows_time_label);
        assertTrue(label.getGlobalVisibleRect(new android.graphics.Rect()));
        // The time label must sit above the timing text within the row.
        assertTrue(Screen.top(label) < Screen.top(row.findViewById(R.id.timingView)));
    }

    @Test
    public void karinalListsTheYearsDays() {
        Karinal kari = open(Karinal.class, intent(Karinal.class).putExtra("CurrentYear", "2026"));
        ListView list = kari.findViewById(R.id.list);
        // The 2026 karinal list has exactly 34 entries.
        assertEquals(34, list.getAdapter().getCount());
    }

    @Test
    public void vasthuListsTheEightDaysWithTimings() {
        Vasthu vasthu = open(Vasthu.class, intent(Vasthu.class).putExtra("CurrentYear", "2026"));
        ListView list = vasthu.findViewById(R.id.vasthulist);
        // The list must have exactly eight rows.
        assertEquals(8, list.getAdapter().getCount());
    }

    /** At phone size: each vasthu day's time says it is its start - end. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void vasthuTimesCarryTheirLabel() {
        Vasthu vasthu = open(Vasthu.class, intent(Vasthu.class).putExtra("CurrentYear", "2026"));
        // getChildAt(0) is the first laid-out row, which exists because the phone-size screen
        // gives the list room to lay it out.
        android.view.View row = vasthu.<ListView>findViewById(R.id.vasthulist).getChildAt(0);
        android.view.View label = row.findViewById(R.id.rows_time_label);
        assertTrue(label.getGlobalVisibleRect(new android.graphics.Rect()));
        assertTrue(Screen.top(label) < Screen.top(row.findViewById(R.id.txtTiming)));
    }

    /** At phone size: each hora row shows its hour, the hour dialog its text and close, a weekday tab its name on one line. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void horaRowsShowTheirHourAndTheDialogItsText() {
        SubahoraiActivity horai = open(SubahoraiActivity.class, intent(SubahoraiActivity.class));
        ViewPager pager = horai.findViewById(R.id.viewpager);
        android.view.ViewGroup row = null;
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getGlobalVisibleRect(new android.graphics.Rect())) row = pager.getChildAt(i).findViewById(R.id.i1_1);
        TextView hour = (TextView) row.getChildAt(0);
        // The first hora row must show the hour "06.00 - 07.00".
        assertEquals("06.00 - 07.00", hour.getText().toString());
        assertTrue(hour.getGlobalVisibleRect(new android.graphics.Rect()));
        // Clicking the row opens the hour's dialog, and both its text box and its cancel text must
        // be on screen.
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.dialogueTextBox).getGlobalVisibleRect(new android.graphics.Rect()));
        assertTrue(dialog.findViewById(R.id.cancelTextView).getGlobalVisibleRect(new android.graphics.Rect()));
        // The custom tab view for today's weekday must fit its name on one line.
        TextView day = horai.<com.google.android.material.tabs.TabLayout>findViewById(R.id.tabs).getTabAt(today).getCustomView().findViewById(R.id.title);
        assertEquals(1, day.getLineCount());
    }

    /** At phone size: the star tabs show, and rows read star then palan (on a dark strip) under the star heading. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void tharapalanRowsReadStarThenPalanUnderTheirHeading() {
        TharapalanActivity thara = open(TharapalanActivity.class, intent(TharapalanActivity.class));
        com.google.android.material.tabs.TabLayout tabs = thara.findViewById(R.id.tabLayout_tharapalan);
        // The first star tab's custom view must be on screen.
        assertTrue(tabs.getTabAt(0).getCustomView().getGlobalVisibleRect(new android.graphics.Rect()));
        RecyclerView list = thara.findViewById(R.id.rv_items);
        android.view.View row = list.getChildAt(0);
        TextView palan = row.findViewById(R.id.txt_palan);
        assertTrue(palan.getGlobalVisibleRect(new android.graphics.Rect()));
        // The star heading must be above the first row, and within the row the star name must be
        // above the palan.
        assertTrue(Screen.top(thara.findViewById(R.id.txt_starHeaderName)) < Screen.top(row));
        assertTrue(Screen.top(row.findViewById(R.id.txt_starName)) < Screen.top(palan));
        // The cast requires a plain color background, so any other drawable type throws
        // ClassCastException, and a white color fails the check.
        assertTrue(((android.graphics.drawable.ColorDrawable) palan.getBackground()).getColor() != android.graphics.Color.WHITE);
    }
}
