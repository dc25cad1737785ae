package cashcount;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tools.ToolHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tools hub CURRENCYDENOMINATION: note counts to a total in figures and words. */
@RunWith(RobolectricTestRunner.class)
public class DenominationCounterTest {

    @Test
    public void countsNotesWithEmptyRowsAsZero() {
        ToolHost host = new ToolHost(new DenominationCounterFragment(), "CURRENCYDENOMINATION");
        ((EditText) host.view(R.id.five_hundred_edittext)).setText("3");
        ((EditText) host.view(R.id.twenty_edittext)).setText("2");
        host.view(R.id.ten_add).performClick();
        host.view(R.id.calculate_button).performClick();
        assertEquals("1500", ((TextView) host.view(R.id.five_hundred_total_textview)).getText().toString());
        assertEquals("1550", ((TextView) host.view(R.id.grand_total_textview)).getText().toString());
        assertEquals("One Thousand Five Hundred and Fifty", ((TextView) host.view(R.id.amount_words)).getText().toString().trim());
    }

    /** Plus on a row holding text that is not a number must not crash; a bad row counts as 0 and later rows still count. */
    @Test
    public void plusOnNonNumberRowDoesNotCrash() {
        ToolHost host = new ToolHost(new DenominationCounterFragment(), "CURRENCYDENOMINATION");
        ((EditText) host.view(R.id.five_hundred_edittext)).setText("x");
        ((EditText) host.view(R.id.twenty_edittext)).setText("2");
        host.view(R.id.five_hundred_add).performClick();
        host.view(R.id.calculate_button).performClick();
        assertEquals("40", ((TextView) host.view(R.id.grand_total_textview)).getText().toString());
    }

    /** Each note's -, count, + and amount share one row; the rows come before CALCULATE, the labelled total after it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void noteRowsThenButtonsThenTotal() {
        ToolHost host = new ToolHost(new DenominationCounterFragment(), "CURRENCYDENOMINATION");
        EditText last = host.view(R.id.two_thousand_edittext);
        assertEquals("\u20b92000 notes", last.getHint().toString());
        for (int id : new int[]{R.id.two_thousand_sub, R.id.two_thousand_add, R.id.two_thousand_total_textview}) {
            org.junit.Assert.assertSame(last.getParent(), host.view(id).getParent());
        }
        org.junit.Assert.assertTrue(last.getHeight() > 0 && last.getParent().getParent().getParent() instanceof android.widget.ScrollView);
        org.junit.Assert.assertTrue(host.top(R.id.five_edittext) < host.top(R.id.calculate_button)
                && host.top(R.id.calculate_button) < host.top(R.id.grand_total_textview));
    }
}
