/*
 * Adds circle radius and hole radius getters to the ChartDataSet contract.
 */
package charting;

public interface CircleChartDataSet extends  ChartDataSet{
    public float getCircleRadius();
    float getHoleRadius();
}
