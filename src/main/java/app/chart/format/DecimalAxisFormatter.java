/*
 * Formats axis values with digit grouping and a fixed number of decimals set at construction.
 */
package app.chart.format;

import com.github.mikephil.charting.components.AxisBase;

import java.text.DecimalFormat;

public class DecimalAxisFormatter implements AxisValueFormatter {

	private DecimalFormat format;
	
	public DecimalAxisFormatter(int digits) {
		
		StringBuffer pattern = new StringBuffer();
		// Digits 2 yields ".00", so 1234.5 shows as 1,234.50; zero or negative digits give whole
		// numbers.
		for (int i = 0; i < digits; i++) {
			if(i == 0) {
				pattern.append(".");
			}
			pattern.append("0");
		}
		
		format = new DecimalFormat("###,###,###,##0" + pattern.toString());
	}

	@Override
	public String getFormattedValue(float value, AxisBase axis) {
		return format.format(value);
	}
}
