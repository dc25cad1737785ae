package app.chart.format;

/**
 * Turns a label and its position index into display text.
 */
public interface LabelFormatter {

	String formatLabel(String label, int index, H1.g handler);
}
