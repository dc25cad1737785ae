package com.dranevia.tools.bmi;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tools.ToolHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J147: tools hub BMICALCULATOR in centimetres. */
@RunWith(RobolectricTestRunner.class)
public class BmiCalculatorTest {

    @Test
    public void bmiFromKilogramsAndCentimetres() {
        ToolHost host = new ToolHost(new BmiFragment(), "BMICALCULATOR");
        ((RadioGroup) host.view(R.id.unitRadioGroup)).check(R.id.cmButton);
        ((EditText) host.view(R.id.weightEditText)).setText("70");
        ((EditText) host.view(R.id.heightEditText)).setText("175");
        host.view(R.id.calculateButton).performClick();
        assertEquals("22.9", ((TextView) host.view(R.id.bmiResultTextView)).getText().toString());
    }

    @Test
    public void missingHeightAsksForIt() {
        ToolHost host = new ToolHost(new BmiFragment(), "BMICALCULATOR");
        ((RadioGroup) host.view(R.id.unitRadioGroup)).check(R.id.cmButton);
        ((EditText) host.view(R.id.weightEditText)).setText("70");
        ((EditText) host.view(R.id.heightEditText)).setText("");
        host.view(R.id.calculateButton).performClick();
        assertEquals("Enter Height", ShadowToast.getTextOfLatestToast());
    }
}
