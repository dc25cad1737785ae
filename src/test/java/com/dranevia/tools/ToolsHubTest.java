/*
 * Drives ToolsDashboardActivity through its tile grid under Robolectric. open() seeds English view
 * and starts the hub with an isTorch extra. tap() finds a tile by its title, clicks it and returns
 * the fragment then in the container, and byTag() looks up a tool by the code it was added under.
 * Each screen change is followed by idle(), which drains the main looper and lays the window out
 * at 1080 by 1920 so that positions and sizes are real. Tests return to the grid with
 * onBackPressed before tapping the next tile.
 */
package com.dranevia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The tools hub (opened with isTorch "N"), and the tools that need the hub itself as their
 * ToolsNavigator: world clock and loan EMI with its schedule.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolsHubTest {
    /**
     * Set by open(), or by the test that builds the hub from the main screen's intent; idle() and
     * tap() both use it.
     */
    ToolsDashboardActivity hub;

    void open(String isTorch) {
        // commit() writes at once, so the hub reads ENGLISH_VIEW as true when it is built and
        // shows the English titles the tests tap by.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("ENGLISH_VIEW", true).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolsDashboardActivity.class).putExtra("isTorch", isTorch);
        hub = Robolectric.buildActivity(ToolsDashboardActivity.class, intent).setup().get();
        idle();
    }

    void idle() {
        // Drains posted work first, then measures and lays out the whole window by hand, because
        // the Screen.top and height checks need real positions. The second drain runs anything
        // posted during layout.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = hub.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the tile whose title is given, in the grid ToolListFragment fills from tools_list.json. */
    Fragment tap(String title) {
        RecyclerView grid = hub.findViewById(R.id.tools_list_view);
        // Each pass checks only the tiles now attached to the grid. The pass count equals the item
        // count, so every position can be scrolled to once before giving up.
        for (int pass = 0; pass < grid.getAdapter().getItemCount(); pass++) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View tile = grid.getChildAt(i);
                if (((TextView) tile.findViewById(R.id.toolTitle)).getText().toString().equals(title)) {
                    tile.performClick();
                    idle();
                    // The tool is read back from the container after the click, so the caller gets
                    // the fragment most recently added there.
                    return hub.getSupportFragmentManager().findFragmentById(R.id.container);
                }
            }
            // A tile off the screen is scrolled into view first, as a user would.
            grid.scrollToPosition(pass);
            idle();
        }
        // Reached only when no pass showed a tile with this exact title.
        throw new AssertionError("no tile " + title);
    }

    Fragment byTag(String tag) {
        // Tags are the codes the hub adds tools with, such as GSTCALCULATOR.
        return hub.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void toolListOpensEachToolByCode() {
        open("N");
        // The grid holds 13 tiles in all, not just the ones on screen.
        assertEquals(13, ((RecyclerView) hub.findViewById(R.id.tools_list_view)).getAdapter().getItemCount());
        tap("GST Calculator");
        assertEquals(app.gst.GstCalculatorFragment.class, byTag("GSTCALCULATOR").getClass());
        // Back pops the tool and shows the grid again, so the next tap can find its tile.
        hub.onBackPressed();
        idle();
        tap("Number to Words");
        assertEquals(app.calculator.CalculatorFragment.class, byTag("WORDCONVERTER").getClass());
        // Each row pairs a tile title with its tag, and tools holds the expected class at the same
        // index, so both arrays must keep the same length and order.
        String[][] tiles = {{"Stopwatch", "STOPWATCH"}, {"Torch", "TORCH"}, {"Unit Converter", "UNITCONVERTER"}, {"Compass", "COMPASS"},
                {"Cash Counter", "CURRENCYDENOMINATION"}, {"Age Calculator", "AGECALCULATOR"}, {"BMI Calculator", "BMICALCULATOR"}, {"Kids Height & Weight", "KIDSHEIGHTWEIGHT"}};
        Class<?>[] tools = {stopwatch.StopwatchFragment.class, app.torch.TorchFragment.class, app.converter.CategoryFragment.class, compass.CompassFragment.class,
                cashcount.DenominationCounterFragment.class, app.dallalio.AgeCalculatorFragment.class, com.dranevia.tools.bmi.BmiFragment.class, app.growth.GrowthFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            hub.onBackPressed();
            idle();
            tap(tiles[i][0]);
            assertEquals(tools[i], byTag(tiles[i][1]).getClass());
            // A clickable root takes the taps that would otherwise reach the grid underneath it.
            assertTrue(tiles[i][0] + " covers the grid", byTag(tiles[i][1]).getView().isClickable());
        }
    }

    @Test
    public void mainScreenTilesOpenTheHubAndTheBrightScreen() {
        com.dranevia.tamilcalendar.TamilDailyCalendar main = Robolectric.buildActivity(com.dranevia.tamilcalendar.TamilDailyCalendar.class).setup().get();
        // A null view is passed, so only the code picks the action. The intent this starts is then
        // fed to a hub built here.
        main.DashboardItemClick(null, "TOOLS");
        Intent tools = shadowOf(main).getNextStartedActivity();
        hub = Robolectric.buildActivity(ToolsDashboardActivity.class, tools).setup().get();
        idle();
        assertEquals(ToolListFragment.class, hub.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        main.DashboardItemClick(null, "TORCH");
        Intent torch = shadowOf(main).getNextStartedActivity();
        android.app.Activity light = Robolectric.buildActivity(com.dranevia.tools.torch.OpenTorch.class, torch).setup().get();
        // The torch screen must set the window brightness to exactly 0.9, hence the zero
        // tolerance.
        assertEquals(0.9f, light.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void mirrorOpensOnceTheCameraIsAllowed() {
        open("N");
        // Without the camera permission, the tap adds no fragment and requests the permission
        // instead.
        tap("Mirror");
        assertEquals(null, byTag("MIRROR"));
        assertEquals(android.Manifest.permission.CAMERA, shadowOf(hub).getLastRequestedPermission().requestedPermissions[0]);
        // Feeds back a grant under request code 2, after which the hub is expected to open the
        // mirror under the tag MIRROR.
        hub.onRequestPermissionsResult(2, new String[]{android.Manifest.permission.CAMERA}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(mirror.MirrorFragment.class, byTag("MIRROR").getClass());
    }

    @Test
    public void anyOtherIsTorchOpensTheTorch() {
        // With "Y" in place of "N", the container opens on the torch fragment instead of the tool
        // grid.
        open("Y");
        assertEquals(app.torch.TorchFragment.class, hub.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
    }

    @Test
    public void worldClockAddsAZoneFromTheSelector() {
        // One zone is saved before opening, so the list starts with exactly one row. IDs are
        // stored joined by commas.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("SavedZoneIDs", "Asia/Tokyo").commit();
        open("N");
        tap("World Clock");
        // The local clock and date show in the patterns the fragment sets from its strings.
        String local = ((TextView) hub.findViewById(R.id.local_clock)).getText() + " / " + ((TextView) hub.findViewById(R.id.reference_clock)).getText();
        // The pattern asks for a two-digit hour and minute with AM or PM, then a three-letter
        // weekday, a two-digit day, a three-letter month and a four-digit year.
        assertTrue(local, local.matches("\\d\\d:\\d\\d [AP]M / \\w{3}, \\d\\d \\w{3} \\d{4}"));
        assertEquals(1, ((RecyclerView) hub.findViewById(R.id.list_view)).getAdapter().getItemCount());
        // it covers the tool grid it is added over
        View clock = byTag("WORLDCLOCK").getView();
        assertTrue(clock.getBackground() != null && clock.isClickable());
        hub.findViewById(R.id.add_zone_button).performClick();
        idle();
        // The picker is added under the tag select_zones; ticking its first row's checkbox adds
        // that zone.
        RecyclerView zones = byTag("select_zones").getView().findViewById(R.id.zone_list_view);
        assertTrue(byTag("select_zones").getView().getBackground() != null);
        zones.getChildAt(0).findViewById(R.id.zone_checkbox).performClick();
        idle();
        String saved = PreferenceManager.getDefaultSharedPreferences(hub).getString("SavedZoneIDs", "");
        // Splitting on commas counts the Tokyo ID and the newly ticked one.
        assertEquals(2, saved.split(",").length);
        hub.onBackPressed();
        idle();
        // Once back pops the picker, the clock list must show both zones.
        assertEquals(2, ((RecyclerView) hub.findViewById(R.id.list_view)).getAdapter().getItemCount());
    }

    /** At phone size: title, fields, CALCULATE, then the EMI on screen above the (fixed-size) chart, whose slices share it as interest 6 : principal 94
     *  (it drew nothing); the yearly schedule names its columns. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void emiOfALoanAndItsYearlySchedule() {
        open("N");
        tap("EMI Calculator");
        ((EditText) hub.findViewById(R.id.principalEditText)).setText("100000");
        ((EditText) hub.findViewById(R.id.interestEditText)).setText("12");
        ((EditText) hub.findViewById(R.id.yearsEditText)).setText("1");
        hub.findViewById(R.id.calculate).performClick();
        idle();
        // Worked example: 100000 at 12% a year for 1 year gives a monthly rate r = 0.01 and n =
        // 12. Then (1.01)^12 ≈ 1.126825, and EMI = 100000 × 0.01 × 1.126825 / 0.126825 ≈ 8884.88,
        // shown rounded and grouped as ₹ 8,885.
        assertEquals("\u20b9 8,885", ((TextView) hub.findViewById(R.id.textAmount)).getText().toString());
        // The total paid is 8884.88 × 12 ≈ 106618.55; less the 100000 principal, that leaves about
        // 6618.55 of interest, shown as ₹ 6,619.
        assertEquals("\u20b9 6,619", ((TextView) hub.findViewById(R.id.emiResultInterest)).getText().toString());
        View[] order = {hub.findViewById(R.id.titleText), hub.findViewById(R.id.principalEditText), hub.findViewById(R.id.yearsEditText),
                hub.findViewById(R.id.calculate), hub.findViewById(R.id.textAmount), hub.findViewById(R.id.pieChart)};
        // Each view's top must lie below the one before it, in the order a user reads them.
        for (int i = 1; i < order.length; i++) assertTrue(i + "", Screen.top(order[i - 1]) < Screen.top(order[i]));
        View emi = hub.findViewById(R.id.textAmount);
        // 1440 px is the 720dp screen height at xhdpi's 2 pixels per dp. So the EMI must end
        // inside the first screen even though the window is laid out at 1920.
        assertTrue(emi.getHeight() > 0 && Screen.top(emi) + emi.getHeight() < 1440);
        assertEquals("Monthly EMI", ((TextView) hub.findViewById(R.id.totalLabel)).getText().toString());
        View chart = hub.findViewById(R.id.pieChart);
        // Native graphics mode makes this draw real pixels, which are then counted by exact
        // colour.
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        chart.draw(new android.graphics.Canvas(drawn));
        int[] px = new int[chart.getWidth() * chart.getHeight()];
        drawn.getPixels(px, 0, chart.getWidth(), 0, 0, chart.getWidth(), chart.getHeight());
        int[] slices = new int[2]; // interest, principal
        for (int p : px) for (int i = 0; i < 2; i++) if (p == interest.ui.CalculatorFragment.chartColors[i]) slices[i]++;
        // Interest is 6619 of the 106619 paid, about 0.062. Pixels on slice edges blend colours
        // and match neither slice, so the share is checked within 0.015.
        assertEquals(0.06, slices[0] / (double) (slices[0] + slices[1]), 0.015);
        // calculateButton opens the yearly schedule, added as emi_chart. A one-year loan gives one
        // row, with its interest shown without the rupee sign.
        hub.findViewById(R.id.calculateButton).performClick();
        idle();
        View page = byTag("emi_chart").getView();
        RecyclerView schedule = page.findViewById(R.id.my_recycler_view);
        assertTrue(page.getBackground() != null && page.isClickable());
        assertTrue(Screen.top(page.findViewById(R.id.titleText)) < Screen.top(schedule));
        assertEquals(1, schedule.getAdapter().getItemCount());
        assertEquals("6,619", ((TextView) schedule.getChildAt(0).findViewById(R.id.cardInterestEntry)).getText().toString());
    }

    /** The clocks are titled above the local time and the list; the picker's search heads its rows, which name only their zone. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void worldClockTitledAndPickerSearchFirst() {
        open("N");
        tap("World Clock");
        // The empty_text view carries the title here; it must sit above the local clock, which in
        // turn sits above the list.
        assertEquals("World clocks", ((TextView) hub.findViewById(R.id.empty_text)).getText().toString());
        assertTrue(Screen.top(hub.findViewById(R.id.empty_text)) < Screen.top(hub.findViewById(R.id.local_clock))
                && Screen.top(hub.findViewById(R.id.local_clock)) < Screen.top(hub.findViewById(R.id.list_view)));
        hub.findViewById(R.id.add_zone_button).performClick();
        idle();
        View picker = byTag("select_zones").getView();
        RecyclerView zones = picker.findViewById(R.id.zone_list_view);
        // With zones to pick from, the picker's own empty_text stays gone.
        assertEquals(View.GONE, picker.findViewById(R.id.empty_text).getVisibility());
        assertTrue(Screen.top(picker.findViewById(R.id.zone_search)) < Screen.top(zones));
        // The checkbox carries no label text of its own.
        assertEquals("", ((TextView) zones.getChildAt(0).findViewById(R.id.zone_checkbox)).getText().toString());
    }

    @Test
    public void emiFieldsAndScheduleButtonSayWhatTheyAre() {
        open("N");
        tap("EMI Calculator");
        assertEquals("Loan amount", ((EditText) hub.findViewById(R.id.principalEditText)).getHint().toString());
        // calculateButton is the schedule button, while calculate is the one that computes the
        // EMI.
        assertEquals("Yearly schedule", ((TextView) hub.findViewById(R.id.calculateButton)).getText().toString());
    }

    @Test
    public void emiOverATermInMonths() {
        open("N");
        tap("EMI Calculator");
        // The months radio button switches the term label to Mo, and the years field then takes
        // months.
        hub.findViewById(R.id.monthsRadioButton).performClick();
        assertEquals("Mo", ((TextView) hub.findViewById(R.id.termText)).getText().toString());
        ((EditText) hub.findViewById(R.id.principalEditText)).setText("100000");
        ((EditText) hub.findViewById(R.id.interestEditText)).setText("12");
        ((EditText) hub.findViewById(R.id.yearsEditText)).setText("12");
        hub.findViewById(R.id.calculate).performClick();
        idle();
        // 12 months gives the same ₹ 8,885 as one year does in the schedule test.
        assertEquals("\u20b9 8,885", ((TextView) hub.findViewById(R.id.textAmount)).getText().toString());
    }

    /** At no interest the loan is paid back in equal parts: 120000 over a year is 10,000 a month, and the year's row has no interest. */
    @Test
    public void emiAtZeroInterestSpreadsTheLoanOverTheMonths() {
        open("N");
        tap("EMI Calculator");
        ((EditText) hub.findViewById(R.id.principalEditText)).setText("120000");
        ((EditText) hub.findViewById(R.id.interestEditText)).setText("0");
        ((EditText) hub.findViewById(R.id.yearsEditText)).setText("1");
        // With r = 0 the usual formula's denominator, (1 + r)^n − 1, is zero, so this checks the
        // plain split of 120000 / 12 instead.
        hub.findViewById(R.id.calculate).performClick();
        idle();
        assertEquals("\u20b9 10,000", ((TextView) hub.findViewById(R.id.textAmount)).getText().toString());
        assertEquals("\u20b9 0", ((TextView) hub.findViewById(R.id.emiResultInterest)).getText().toString());
        hub.findViewById(R.id.calculateButton).performClick();
        idle();
        View row = ((RecyclerView) byTag("emi_chart").getView().findViewById(R.id.my_recycler_view)).getChildAt(0);
        // Schedule cells hold plain numbers, without the rupee sign or digit grouping.
        assertEquals("120000", ((TextView) row.findViewById(R.id.cardPrincipalEntry)).getText().toString());
        assertEquals("0", ((TextView) row.findViewById(R.id.cardInterestEntry)).getText().toString());
    }

    @Test
    public void emiAsksForAMissingPrincipal() {
        open("N");
        tap("EMI Calculator");
        hub.findViewById(R.id.calculate).performClick();
        // No idle is needed, because the field error is read straight after the click.
        assertEquals("Enter Principal Amount", ((EditText) hub.findViewById(R.id.principalEditText)).getError().toString());
    }

    /** Each tool is added over the grid: its root hides the tiles and takes the taps that miss its own views. */
    @Test
    public void toolsCoverTheGrid() {
        open("N");
        for (String title : new String[]{"GST Calculator", "EMI Calculator", "Number to Words", "Age Calculator", "BMI Calculator",
                "Cash Counter", "Kids Height & Weight", "Torch", "Unit Converter"}) {
            // tap returns the container's fragment, which is the tool just added.
            View root = tap(title).getView();
            assertTrue(title, root.getBackground() != null && root.isClickable());
            // Going back between tools brings the grid back for the next title.
            hub.onBackPressed();
            idle();
        }
    }
}
