package app.chart.format;

/**
 * Returns every label unchanged and ignores index and handler.
 */
public class IdentityLabelFormatter implements LabelFormatter {

	@Override
	public String formatLabel(String label, int index, H1.g handler) {
		return label;
	}

}
