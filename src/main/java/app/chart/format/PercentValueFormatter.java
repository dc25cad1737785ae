/*
 * Formats values with one decimal and digit grouping, appending " %", for both axis labels and
 * chart entries.
 */
package app.chart.format;

import com.github.mikephil.charting.utils.ViewPortHandler;

import com.github.mikephil.charting.components.AxisBase;

import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

public class PercentValueFormatter implements ValueFormatter, AxisValueFormatter {

	/**
	 * Protected so subclasses can reach the pattern; 12.345 renders as "12.3 %".
	 */
	protected DecimalFormat format = new DecimalFormat("###,###,##0.0");

	@Override
	public String getFormattedValue(float value, AxisBase axis) {
		return format.format(value) + " %";
	}

	@Override
	public String getFormattedValue(float value, Entry entry, int dataSetIndex,
			ViewPortHandler viewPortHandler) {
		return format.format(value) + " %";
	}
}
