/*
 * Hosts BmiFragment alone through ToolHost under its BMICALCULATOR code and drives its unit
 * choice, height and weight inputs, and calculate button. Results are read from the result text. A
 * missing or zero height is read from the latest toast. The last test checks vertical order and
 * hint text at phone size.
 */
package com.dranevia.tools.bmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tools.ToolHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Tools hub BMICALCULATOR in centimetres. */
@RunWith(RobolectricTestRunner.class)
public class BmiCalculatorTest {

    @Test
    public void bmiFromKilogramsAndCentimetres() {
        ToolHost host = new ToolHost(new BmiFragment(), "BMICALCULATOR");
        ((RadioGroup) host.view(R.id.unitRadioGroup)).check(R.id.cmButton);
        ((EditText) host.view(R.id.weightEditText)).setText("70");
        ((EditText) host.view(R.id.heightEditText)).setText("175");
        // 70 kg over 1.75 m squared is 70 / 3.0625 ≈ 22.86, shown to one decimal as 22.9.
        host.view(R.id.calculateButton).performClick();
        assertEquals("22.9", ((TextView) host.view(R.id.bmiResultTextView)).getText().toString());
    }

    @Test
    public void bmiFromFeetAndInchesPickedWithTheUnitButton() {
        ToolHost host = new ToolHost(new BmiFragment(), "BMICALCULATOR");
        host.view(R.id.feetInchButton).performClick();
        ((android.widget.Spinner) host.view(R.id.feet_spinner)).setSelection(1);
        ((android.widget.Spinner) host.view(R.id.inches_spinner)).setSelection(7);
        // Spinner selection callbacks are posted, so idle runs them before the calculation reads
        // the height.
        host.idle();
        ((EditText) host.view(R.id.weightEditText)).setText("70");
        host.view(R.id.calculateButton).performClick();
        assertEquals("5' 7''", ((android.widget.Spinner) host.view(R.id.feet_spinner)).getSelectedItem() + " " + ((android.widget.Spinner) host.view(R.id.inches_spinner)).getSelectedItem());
        // 5 feet 7 inches is 67 inches, about 1.7018 m. So 70 / 1.7018² ≈ 70 / 2.896 ≈ 24.17,
        // shown as 24.2.
        assertEquals("24.2", ((TextView) host.view(R.id.bmiResultTextView)).getText().toString());
    }

    @Test
    public void missingHeightAsksForIt() {
        ToolHost host = new ToolHost(new BmiFragment(), "BMICALCULATOR");
        ((RadioGroup) host.view(R.id.unitRadioGroup)).check(R.id.cmButton);
        ((EditText) host.view(R.id.weightEditText)).setText("70");
        ((EditText) host.view(R.id.heightEditText)).setText("");
        host.view(R.id.calculateButton).performClick();
        // An empty height brings a toast instead of a result.
        assertEquals("Enter Height", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void zeroHeightAsksForItInsteadOfShowingInfinity() {
        ToolHost host = new ToolHost(new BmiFragment(), "BMICALCULATOR");
        ((RadioGroup) host.view(R.id.unitRadioGroup)).check(R.id.cmButton);
        ((EditText) host.view(R.id.weightEditText)).setText("70");
        ((EditText) host.view(R.id.heightEditText)).setText("0");
        host.view(R.id.calculateButton).performClick();
        assertEquals("Enter Height", ShadowToast.getTextOfLatestToast());
        // 70 / 0 would be Infinity, so the result text must stay empty instead.
        assertEquals("", ((TextView) host.view(R.id.bmiResultTextView)).getText().toString());
    }

    /** The gauge has its own size, so the fields and CALCULATE show below the title, the labelled BMI above the gauge. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void fieldsOnScreenAboveTheLabelledResultAndGauge() {
        ToolHost host = new ToolHost(new BmiFragment(), "BMICALCULATOR");
        int[] order = {R.id.bmi_label, R.id.heightEditText, R.id.weightEditText, R.id.calculateButton, R.id.bmiResultTextView, R.id.gauge};
        for (int i = 1; i < order.length; i++) assertTrue(i + "", host.top(order[i - 1]) < host.top(order[i]));
        // The button's bottom must be within 1440 px, the 720dp height at xhdpi's 2 px per dp.
        assertTrue(host.top(R.id.calculateButton) + host.view(R.id.calculateButton).getHeight() < 1440);
        assertEquals("Weight (kg)", ((EditText) host.view(R.id.weightEditText)).getHint().toString());
    }
}
