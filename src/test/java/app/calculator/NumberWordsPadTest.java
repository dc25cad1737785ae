/*
 * Robolectric tests of the WORDCONVERTER number-to-words screen, each built fresh in a ToolHost.
 * Digit keys build the number shown in curnum, the name view shows that number in words, and
 * backspace and Clear edit it. The tests also cover the length limit for spelling. At a fixed
 * phone size they check the top-to-bottom order of the title, number, words, copy button and
 * keypad.
 */
package app.calculator;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tools.ToolHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tools hub WORDCONVERTER (app.calculator.CalculatorFragment): keys in, words out. */
@RunWith(RobolectricTestRunner.class)
public class NumberWordsPadTest {

    @Test
    public void typedNumberIsSpelledAndBackspaceToEmptyClearsIt() {
        ToolHost host = new ToolHost(new CalculatorFragment(), "WORDCONVERTER");
        // Keys 1, 2, 5, 0, 0, 0 type 125000, and the expected words spell it as one lakh and
        // twenty-five thousand.
        for (int key : new int[]{R.id.key1, R.id.key2, R.id.key5, R.id.key0, R.id.key0, R.id.key0}) host.view(key).performClick();
        assertEquals("125000", ((TextView) host.view(R.id.curnum)).getText().toString());
        assertEquals("One Lakh Twenty Five Thousand", ((TextView) host.view(R.id.name)).getText().toString().trim());
        // Six backspaces remove all six digits, and the words must then be the empty string, with
        // no stale text left over.
        for (int i = 0; i < 6; i++) host.view(R.id.backspace).performClick();
        assertEquals("", ((TextView) host.view(R.id.name)).getText().toString());
    }

    /** A number too long to spell (over Long.MAX_VALUE) shows no words, not those of the shorter number. */
    @Test
    public void aNumberTooLongToSpellShowsNoWords() {
        ToolHost host = new ToolHost(new CalculatorFragment(), "WORDCONVERTER");
        // Eighteen nines still fit in a long, whose maximum has 19 digits, so words appear. The
        // nineteenth nine passes Long.MAX_VALUE, so the words must go empty.
        for (int i = 0; i < 18; i++) host.view(R.id.key9).performClick();
        org.junit.Assert.assertFalse(((TextView) host.view(R.id.name)).getText().toString().isEmpty());
        host.view(R.id.key9).performClick();
        assertEquals("", ((TextView) host.view(R.id.name)).getText().toString());
    }

    @Test
    public void keysShowTheirDigitsAndClearItsWord() {
        ToolHost host = new ToolHost(new CalculatorFragment(), "WORDCONVERTER");
        assertEquals("7", ((TextView) host.view(R.id.key7)).getText().toString());
        assertEquals("Clear", ((TextView) host.view(R.id.clearnum)).getText().toString());
    }

    /** Title, number, words, then a 3-column keypad: 1 2 3 share a row and 4 starts the next. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void titleNumberWordsThenAThreeColumnKeypad() {
        ToolHost host = new ToolHost(new CalculatorFragment(), "WORDCONVERTER");
        int[] at = new int[2];
        int[] tops = new int[7];
        int[] ids = {R.id.header_text, R.id.curnum, R.id.name, R.id.copy_button, R.id.key1, R.id.key3, R.id.key4};
        for (int i = 0; i < ids.length; i++) {
            host.view(ids[i]).getLocationOnScreen(at);
            tops[i] = at[1];
        }
        org.junit.Assert.assertTrue(tops[0] < tops[1] && tops[1] < tops[2] && tops[2] < tops[3] && tops[3] < tops[4]);
        // key1 and key3 share a top, so they sit on one row. key4 must end above 1440 px, which is
        // the 720dp height at xhdpi (2x).
        org.junit.Assert.assertTrue(tops[4] == tops[5] && tops[5] < tops[6] && tops[6] + host.view(R.id.key4).getHeight() < 1440);
    }
}
