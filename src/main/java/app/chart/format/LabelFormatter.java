/*
 * Contract for rewriting a label string given its index and view port.
 */
package app.chart.format;

import com.github.mikephil.charting.utils.ViewPortHandler;

public interface LabelFormatter {

	String formatLabel(String label, int index, ViewPortHandler handler);
}
