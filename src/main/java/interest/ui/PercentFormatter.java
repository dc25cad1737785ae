package interest.ui;

import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

/**
 * Custom formatter used to add % symbols to each entry of the chart. Values below 10
 * are not shown.
 */
public class PercentFormatter extends com.github.mikephil.charting.formatter.PercentFormatter {

    protected DecimalFormat formatter;

    public PercentFormatter(DecimalFormat formatter) {
        this.formatter = formatter;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
        // Values under 10 get an empty label. With a "#" formatter, 94.4 becomes "94 %".
        if (value < 10f)
            return "";
        return formatter.format(value) + " %";
    }
}
