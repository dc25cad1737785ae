package interest.ui;

import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

/**
 * Custom formatter used to add % symbols to each entry of the chart. Values below 10
 * are not shown.
 */
public class PercentFormatter extends B1.d_2 {

    protected DecimalFormat formatter;

    public PercentFormatter(DecimalFormat formatter) {
        this.formatter = formatter;
    }

    @Override
    public String b(float value, Entry entry, int dataSetIndex, H1.g viewPortHandler) {
        // Values under 10 get an empty label. With a "#" formatter, 94.4 becomes "94 %".
        if (value < 10f)
            return "";
        return formatter.format(value) + " %";
    }
}
