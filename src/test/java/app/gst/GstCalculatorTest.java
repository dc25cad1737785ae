/*
 * Robolectric tests of the GSTCALCULATOR screen, which has amount and rate fields, a forward
 * button that computes, and text views for the GST, total and CGST amounts. They cover a normal
 * calculation, a missing rate, the field hints and the total's label.
 */
package app.gst;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tools.ToolHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Tools hub GSTCALCULATOR. */
@RunWith(RobolectricTestRunner.class)
public class GstCalculatorTest {

    @Test
    public void addsGstAndSplitsCgstSgst() {
        ToolHost host = new ToolHost(new GstCalculatorFragment(), "GSTCALCULATOR");
        ((EditText) host.view(R.id.Edit_t_amount)).setText("100");
        ((EditText) host.view(R.id.edit_gst_rate)).setText("18");
        host.view(R.id.forwardBtn).performClick();
        // 100 at 18% gives 100 × 18 / 100 = 18.00 GST and a total of 118.00, both shown to two
        // decimals.
        assertEquals("18.00", ((TextView) host.view(R.id.gstAmount)).getText().toString());
        assertEquals("118.00", ((TextView) host.view(R.id.totalAmoutNumber)).getText().toString());
        // CGST is half of the GST: 18 / 2 = 9.00.
        assertEquals("9.00", ((TextView) host.view(R.id.cgst_amount)).getText().toString());
    }

    @Test
    public void emptyRateAsksForIt() {
        ToolHost host = new ToolHost(new GstCalculatorFragment(), "GSTCALCULATOR");
        ((EditText) host.view(R.id.Edit_t_amount)).setText("100");
        host.view(R.id.forwardBtn).performClick();
        // The expected toast text ends with a space and must match exactly.
        assertEquals("Enter GST Rate ", ShadowToast.getTextOfLatestToast());
        // The total stays empty, so nothing is calculated without a rate.
        assertEquals("", ((TextView) host.view(R.id.totalAmoutNumber)).getText().toString());
    }

    @Test
    public void amountAndRateFieldsSayWhatTheyTake() {
        ToolHost host = new ToolHost(new GstCalculatorFragment(), "GSTCALCULATOR");
        assertEquals("Amount", ((EditText) host.view(R.id.Edit_t_amount)).getHint().toString());
        assertEquals("GST rate (%)", ((EditText) host.view(R.id.edit_gst_rate)).getHint().toString());
        ((EditText) host.view(R.id.Edit_t_amount)).setText("100");
        ((EditText) host.view(R.id.edit_gst_rate)).setText("18");
        host.view(R.id.forwardBtn).performClick();
        TextView total = host.view(R.id.totalAmoutNumber);
        org.junit.Assert.assertTrue(total.isShown());
        // The total's label is the first child of the total's parent.
        assertEquals("Total", ((TextView) ((android.view.ViewGroup) total.getParent()).getChildAt(0)).getText().toString());
    }
}
