/*
 * Robolectric tests for the UNITCONVERTER pages. Each test builds a fragment in a ToolHost, picks
 * the from and to units by their spinner labels, types an amount and reads the result text. Most
 * pages are checked for one conversion and for showing 0 once the field is emptied; temperature
 * instead keeps its last result. Other tests cover partial input such as a lone sign, the route
 * through CategoryFragment's tabs, and the layout order at a phone size.
 */
package app.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tools.ToolHost;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tools hub's UNITCONVERTER screen. The route test goes CategoryFragment -> BASIC tab ->
 * ConverterTabsFragment -> Length page; the page tests open each page as its pager adapter makes
 * it, pick the units, type an amount, then empty the field.
 */
@RunWith(RobolectricTestRunner.class)
public class UnitConverterTest {
    /**
     * Each test reassigns this before any helper runs, and every helper reads its views through
     * it.
     */
    ToolHost host;

    /**
     * Both units are set before the amount. Idling then runs pending main-thread work, so the
     * result text is current when it is read.
     */
    String convert(int inputId, int fromId, String from, int toId, String to, int resultId, String amount) {
        select(host.view(fromId), from);
        select(host.view(toId), to);
        ((EditText) host.view(inputId)).setText(amount);
        host.idle();
        return ((TextView) host.view(resultId)).getText().toString();
    }

    String emptied(int inputId, int resultId) {
        ((EditText) host.view(inputId)).setText("");
        host.idle();
        return ((TextView) host.view(resultId)).getText().toString();
    }

    /**
     * Labels must match the adapter item's toString exactly, symbols included, such as "Kilometer
     * (km)". The idle after setSelection lets the posted selection callback run. An unknown label
     * fails the test.
     */
    void select(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(label)) {
                spinner.setSelection(i);
                host.idle();
                return;
            }
        }
        throw new AssertionError("no unit " + label);
    }

    /**
     * The shared shape of a page test: one conversion must give the expected text, then emptying
     * the field must give "0".
     */
    void check(Fragment page, int in, int from, String fromUnit, int to, String toUnit, int out, String amount, String expected) {
        host = new ToolHost(page, "UNITCONVERTER");
        assertEquals(expected, convert(in, from, fromUnit, to, toUnit, out, amount));
        assertEquals("0", emptied(in, out));
    }

    @Test
    public void temperatureKeepsLastResultWhenEmptied() {
        host = new ToolHost(new TemperatureFragment(), "UNITCONVERTER");
        assertEquals("212", convert(R.id.topEditText, R.id.topSpin, "Celsius (°C)", R.id.bottomSpin, "Fahrenheit (F)", R.id.resultTextView, "100"));
        assertEquals("212", emptied(R.id.topEditText, R.id.resultTextView));
        // The kept 212 is display only. Choosing Kelvin converts the empty field as 0 °C, which
        // gives 273.15.
        select(host.view(R.id.bottomSpin), "Kelvin (K)");
        assertEquals("273.15", ((TextView) host.view(R.id.resultTextView)).getText().toString());
    }

    @Test
    public void routeFromCategoryTabsToLength() {
        host = new ToolHost(new CategoryFragment(), "UNITCONVERTER");
        ((TabLayout) host.view(R.id.tab)).getTabAt(0).select();
        host.idle();
        assertEquals("1000", convert(R.id.amountText2, R.id.unitSpinner1, "Kilometer (km)", R.id.unitSpinner2, "Meter (m)", R.id.result_textview, "1"));
    }

    /** The LIVING tab's pages sit in its own pager (not in a tab's icon view), so the first page converts as typed. */
    @Test
    public void routeFromCategoryTabsToTemperatureConvertsAsTyped() {
        host = new ToolHost(new CategoryFragment(), "UNITCONVERTER");
        ((TabLayout) host.view(R.id.tab)).getTabAt(1).select();
        host.idle();
        // Before anything is typed, the page shows the Fahrenheit value of 1 °C: 1 × 1.8 + 32 =
        // 33.8.
        assertEquals("33.8", ((TextView) host.view(R.id.resultTextView)).getText().toString());
        ((EditText) host.view(R.id.topEditText)).setText("100");
        // There is no idle here, so the result must update directly as the text changes.
        assertEquals("212", ((TextView) host.view(R.id.resultTextView)).getText().toString());
    }

    @Test
    public void length() {
        check(new ConverterFragment2(), R.id.amountText2, R.id.unitSpinner1, "Kilometer (km)", R.id.unitSpinner2, "Meter (m)", R.id.result_textview, "1", "1000");
    }

    @Test
    public void aLoneDotOrMinusConvertsAsZero() {
        host = new ToolHost(new ConverterFragment2(), "UNITCONVERTER");
        // Partial entries that are not numbers yet, such as ".", "-" and "-.", must each give 0.
        assertEquals("0", convert(R.id.amountText2, R.id.unitSpinner1, "Kilometer (km)", R.id.unitSpinner2, "Meter (m)", R.id.result_textview, "."));
        assertEquals("0", convert(R.id.amountText2, R.id.unitSpinner1, "Kilometer (km)", R.id.unitSpinner2, "Meter (m)", R.id.result_textview, "-"));
        assertEquals("0", convert(R.id.amountText2, R.id.unitSpinner1, "Kilometer (km)", R.id.unitSpinner2, "Meter (m)", R.id.result_textview, "-."));
    }

    /** A lone sign typed, then both units picked: each page converts it as 0 (the pickers threw on it). */
    @Test
    public void aLoneSignThenNewUnitsConvertsAsZero() {
        // The sign is typed first and both spinners change afterwards. This makes every page
        // convert the partial text from its selection handlers, and each must treat that text as
        // 0.
        for (String sign : new String[]{"-", "-."}) {
            assertEquals("0", signThenUnits(new UnitConverterFragment(), R.id.input_length, R.id.spinner_from_unit, "km2", R.id.spinner_unit, "m2", R.id.result, sign));
            assertEquals("0", signThenUnits(new WeightFragment(), R.id.amountInput, R.id.spinner, "kilogram (kg)", R.id.spinner2, "gram (g)", R.id.result, sign));
            assertEquals("0", signThenUnits(new VolumeConverterFragment(), R.id.input_field, R.id.volume_from_spinner, "Litre (L)", R.id.volume_to_spinner, "ml (cc)", R.id.result_text_in_field, sign));
            assertEquals("0", signThenUnits(new ConverterFragment5(), R.id.amount_input, R.id.from_spinner, "hour", R.id.to_spinner, "min", R.id.result_view, sign));
            assertEquals("0", signThenUnits(new ConverterFragment3(), R.id.input_field_pressure, R.id.spinner_target_pressure, "bar", R.id.unit_spinner_pressure, "Pascal (Pa)", R.id.result_pressure, sign));
            assertEquals("0", signThenUnits(new ConverterFragment(), R.id.idx4908, R.id.idx11686, "kilonewton (kN)", R.id.idx11690, "Newton (N)", R.id.idx4910, sign));
            assertEquals("0", signThenUnits(new EnergyFragment(), R.id.inputField, R.id.spinnerFrom, "Kilojoule (kJ)", R.id.spinnerTo, "Joule (J)", R.id.resultView, sign));
        }
    }

    /**
     * Order matters here: because the sign is entered before the units, the conversion being
     * checked is the one the spinner changes trigger.
     */
    String signThenUnits(Fragment page, int in, int from, String fromUnit, int to, String toUnit, int out, String sign) {
        host = new ToolHost(page, "UNITCONVERTER");
        ((EditText) host.view(in)).setText(sign);
        host.idle();
        select(host.view(from), fromUnit);
        select(host.view(to), toUnit);
        return ((TextView) host.view(out)).getText().toString();
    }

    @Test
    public void area() {
        // 1 km2 is 1000 × 1000 = 1,000,000 m2.
        check(new UnitConverterFragment(), R.id.input_length, R.id.spinner_from_unit, "km2", R.id.spinner_unit, "m2", R.id.result, "1", "1000000");
    }

    @Test
    public void weight() {
        check(new WeightFragment(), R.id.amountInput, R.id.spinner, "kilogram (kg)", R.id.spinner2, "gram (g)", R.id.result, "2", "2000");
    }

    @Test
    public void volume() {
        check(new VolumeConverterFragment(), R.id.input_field, R.id.volume_from_spinner, "Litre (L)", R.id.volume_to_spinner, "ml (cc)", R.id.result_text_in_field, "1", "1000");
    }

    @Test
    public void speed() {
        // 10 m/s × 3.6 = 36 km/hr.
        check(new ConverterFragment4(), R.id.amount, R.id.msPrimarySpinner, "m/s", R.id.msSecondarySpinner, "km/hr", R.id.resultView, "10", "36");
    }

    @Test
    public void time() {
        check(new ConverterFragment5(), R.id.amount_input, R.id.from_spinner, "hour", R.id.to_spinner, "min", R.id.result_view, "2", "120");
    }

    @Test
    public void pressure() {
        // 1 bar is 100000 Pa.
        check(new ConverterFragment3(), R.id.input_field_pressure, R.id.spinner_target_pressure, "bar", R.id.unit_spinner_pressure, "Pascal (Pa)", R.id.result_pressure, "1", "100000");
    }

    @Test
    public void force() {
        check(new ConverterFragment(), R.id.idx4908, R.id.idx11686, "kilonewton (kN)", R.id.idx11690, "Newton (N)", R.id.idx4910, "3", "3000");
    }

    @Test
    public void energy() {
        check(new EnergyFragment(), R.id.inputField, R.id.spinnerFrom, "Kilojoule (kJ)", R.id.spinnerTo, "Joule (J)", R.id.resultView, "1", "1000");
    }

    /**
     * Returns the screen y of the view's top edge, which the layout test uses to compare vertical
     * order.
     */
    int top(int id) {
        int[] at = new int[2];
        host.view(id).getLocationOnScreen(at);
        return at[1];
    }

    /** The title heads the screen, the amount says what it takes and its units stand beside it, above the result. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void titleTabsThenAmountWithUnitsAboveResult() {
        host = new ToolHost(new CategoryFragment(), "UNITCONVERTER");
        assertTrue(top(R.id.title_bar) < top(R.id.tab) && top(R.id.tab) < top(R.id.amountText2));
        assertEquals("Value to convert", ((EditText) host.view(R.id.amountText2)).getHint().toString());
        // The unit spinners must sit above the result and the mm row, and the tab strip must have
        // a background drawable.
        assertTrue(top(R.id.unitSpinner1) < top(R.id.result_textview) && top(R.id.unitSpinner2) < top(R.id.row_mm));
        assertTrue(host.view(R.id.tab).getBackground() != null);
    }
}
