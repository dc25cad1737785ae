/*
 * Contract for turning a float axis value into its displayed label text.
 */
package app.chart.format;

import com.github.mikephil.charting.components.AxisBase;

public interface AxisValueFormatter {

	String getFormattedValue(float value, AxisBase axis);
}
