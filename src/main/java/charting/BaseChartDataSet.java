/*
 * Subtype of ChartDataSet that declares no members of its own.
 */
package charting;

public interface BaseChartDataSet extends ChartDataSet{
}
