/*
 * Robolectric tests of the AGECALCULATOR screen. It reads a dd-MM-yyyy birth date from tv_date
 * and, on CALCULATE, either fills the years, months and next-birthday views or shows a toast.
 * Birth dates are built relative to the real current date, so the tests need no fixed clock.
 */
package app.dallalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tools.ToolHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Tools hub AGECALCULATOR: age from a dd-MM-yyyy birth date to today. */
@RunWith(RobolectricTestRunner.class)
public class AgeCalculatorTest {

    /**
     * Shifts today back by whole years, then by a number of days, and formats the result the way
     * the field expects. For example, yearsAgo(30, -40) is 30 years and 40 days before today.
     */
    String yearsAgo(int years, int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
    }

    @Test
    public void thirtiethBirthdayToday() {
        ToolHost host = new ToolHost(new AgeCalculatorFragment(), "AGECALCULATOR");
        ((EditText) host.view(R.id.tv_date)).setText(yearsAgo(30, 0));
        host.view(R.id.btn_calculate).performClick();
        assertEquals("30 Years", ((TextView) host.view(R.id.tv_years)).getText().toString().trim());
        assertTrue(((TextView) host.view(R.id.tv_months)).getText().toString().startsWith("0 Month"));
    }

    @Test
    public void futureAndMalformedDatesAreRefused() {
        ToolHost host = new ToolHost(new AgeCalculatorFragment(), "AGECALCULATOR");
        ((EditText) host.view(R.id.tv_date)).setText(yearsAgo(0, 3));
        host.view(R.id.btn_calculate).performClick();
        assertEquals("Date of birth needs to be earlier than the age at date", ShadowToast.getTextOfLatestToast());
        ((EditText) host.view(R.id.tv_date)).setText("31-02-2000");
        host.view(R.id.btn_calculate).performClick();
        assertEquals("Enter Correct Date", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void birthDateFieldIsOnScreenAtPhoneSize() {
        ToolHost host = new ToolHost(new AgeCalculatorFragment(), "AGECALCULATOR");
        EditText date = host.view(R.id.tv_date);
        assertTrue(date.getGlobalVisibleRect(new android.graphics.Rect()) && date.getHeight() > 0);
        assertEquals("Date of birth (dd-mm-yyyy)", date.getHint().toString());
    }

    /** Title, date, CALCULATE, then the age and the labelled next-birthday count, in reading order. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void resultsFollowTheDateAndButtonsUnderTheirLabels() {
        ToolHost host = new ToolHost(new AgeCalculatorFragment(), "AGECALCULATOR");
        ((EditText) host.view(R.id.tv_date)).setText(yearsAgo(30, -40));
        host.view(R.id.btn_calculate).performClick();
        host.idle();
        int[] order = {R.id.txt_title, R.id.tv_date, R.id.btn_calculate, R.id.tv_years, R.id.tv_month_label, R.id.tv, R.id.tv_seconds};
        // Each view's top must lie below the previous one's. The index is the failure message, so
        // it names the pair that broke the order.
        for (int i = 1; i < order.length; i++) assertTrue(i + "", host.top(order[i - 1]) < host.top(order[i]));
        assertEquals("Next birthday in", ((TextView) host.view(R.id.tv_month_label)).getText().toString());
    }
}
