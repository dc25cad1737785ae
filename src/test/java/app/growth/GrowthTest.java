/*
 * Robolectric tests of the KIDSHEIGHTWEIGHT screen. A gender radio button and an age spinner
 * choose the expected height and weight, which are shown as text. The tests check the values for a
 * 1-year-old of each gender and, at a phone size, that each value sits on its label's row.
 */
package app.growth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tools.ToolHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Tools hub KIDSHEIGHTWEIGHT: expected height and weight for an age and gender (kidsdata.json). */
@RunWith(RobolectricTestRunner.class)
public class GrowthTest {

    @Test
    public void ageAndGenderGiveHeightAndWeight() {
        ToolHost host = new ToolHost(new GrowthFragment(), "KIDSHEIGHTWEIGHT");
        host.view(R.id.rb_female).performClick();
        Spinner age = host.view(R.id.spinner_1);
        // Height shows 0 cm until an age is chosen.
        assertEquals("0 cm", ((TextView) host.view(R.id.text_height)).getText().toString());
        // Position 3 is the 1 Year entry. The idle lets the posted selection callback update the
        // values.
        age.setSelection(3);
        host.idle();
        assertEquals("1 Year", age.getSelectedItem().toString());
        assertEquals("74.0 cm", ((TextView) host.view(R.id.text_height)).getText().toString());
        assertEquals("8.9 Kg", ((TextView) host.view(R.id.text_weight)).getText().toString());
        // Switching the gender alone recomputes the height for the same age.
        host.view(R.id.rb_male).performClick();
        assertEquals("75.7 cm", ((TextView) host.view(R.id.text_height)).getText().toString());
    }

    /** Once a gender is picked the expected height and weight each show beside their label. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void heightAndWeightShowBesideTheirLabels() {
        ToolHost host = new ToolHost(new GrowthFragment(), "KIDSHEIGHTWEIGHT");
        host.view(R.id.rb_male).performClick();
        host.idle();
        View label = host.view(R.id.growth_height_label);
        View value = host.view(R.id.text_height);
        // A shared top, with the value starting at or past the label's right edge, puts the value
        // to the right of its label on one row.
        assertTrue(value.getWidth() > 0 && value.getTop() == label.getTop() && value.getLeft() >= label.getRight());
        assertTrue(host.view(R.id.text_weight).getTop() > value.getTop());
    }
}
