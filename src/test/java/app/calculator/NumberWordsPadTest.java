package app.calculator;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tools.ToolHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J145: tools hub WORDCONVERTER (app.calculator.CalculatorFragment): keys in, words out. */
@RunWith(RobolectricTestRunner.class)
public class NumberWordsPadTest {

    @Test
    public void typedNumberIsSpelledAndBackspaceToEmptyClearsIt() {
        ToolHost host = new ToolHost(new CalculatorFragment(), "WORDCONVERTER");
        for (int key : new int[]{R.id.key1, R.id.key2, R.id.key5, R.id.key0, R.id.key0, R.id.key0}) host.view(key).performClick();
        assertEquals("125000", ((TextView) host.view(R.id.curnum)).getText().toString());
        assertEquals("One Lakh Twenty Five Thousand", ((TextView) host.view(R.id.name)).getText().toString().trim());
        for (int i = 0; i < 6; i++) host.view(R.id.backspace).performClick();
        assertEquals("", ((TextView) host.view(R.id.name)).getText().toString());
    }

    @Test
    public void keysShowTheirDigitsAndClearItsWord() {
        ToolHost host = new ToolHost(new CalculatorFragment(), "WORDCONVERTER");
        assertEquals("7", ((TextView) host.view(R.id.key7)).getText().toString());
        assertEquals("Clear", ((TextView) host.view(R.id.clearnum)).getText().toString());
    }
}
