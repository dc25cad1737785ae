package app.chart.format;

/**
 * Formats one axis value. The implementations shown ignore the axis argument.
 */
public interface AxisValueFormatter {

	String getFormattedValue(float value, z1.f axis);
}
