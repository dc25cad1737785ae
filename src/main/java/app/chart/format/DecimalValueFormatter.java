/*
 * Formats chart entry values as grouped numbers with a fixed decimal count set at construction;
 * the entry, data set index and view port are ignored.
 */
package app.chart.format;

import com.github.mikephil.charting.utils.ViewPortHandler;

import com.github.mikephil.charting.data.Entry;

import java.text.DecimalFormat;

public class DecimalValueFormatter implements ValueFormatter {

	private DecimalFormat format;
	
	public DecimalValueFormatter(int digits) {
		
		StringBuffer pattern = new StringBuffer();
		// The dot is added only before the first zero, so digits 3 gives ".000".
		for (int i = 0; i < digits; i++) {
			if(i == 0) {
				pattern.append(".");
			}
			pattern.append("0");
		}
		
		format = new DecimalFormat("###,###,###,##0" + pattern.toString());
	}
	
	@Override
	public String getFormattedValue(float value, Entry entry, int dataSetIndex,
			ViewPortHandler viewPortHandler) {
		return format.format(value);
	}

}
