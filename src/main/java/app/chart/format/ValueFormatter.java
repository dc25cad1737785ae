/*
 * Contract for turning one chart entry's float value into display text, given its data set index.
 */
package app.chart.format;

import com.github.mikephil.charting.utils.ViewPortHandler;

import com.github.mikephil.charting.data.Entry;

public interface ValueFormatter {

	String getFormattedValue(float value, Entry entry, int dataSetIndex,
			ViewPortHandler viewPortHandler);
}
