/*
 * Returns each label unchanged, ignoring its index and the view port handler.
 */
package app.chart.format;

import com.github.mikephil.charting.utils.ViewPortHandler;

public class IdentityLabelFormatter implements LabelFormatter {

	@Override
	public String formatLabel(String label, int index, ViewPortHandler handler) {
		return label;
	}

}
