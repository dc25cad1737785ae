// Stand-in for MPAndroidChart's PieData (v2 API; library not served).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class PieData {
    /**
     * Stored but never read; unlike the library, no slice labels come from it.
     */
    private final List<String> xVals;
    private final PieDataSet dataSet;

    public PieData(List<String> xVals, PieDataSet dataSet) { this.xVals = xVals; this.dataSet = dataSet; }
    public PieDataSet getDataSet() { return dataSet; }
    public void setValueFormatter(ValueFormatter formatter) { dataSet.setValueFormatter(formatter); }
    public void setValueTextSize(float size) { dataSet.setValueTextSize(size); }
    public void setValueTextColors(List<Integer> colors) { dataSet.setValueTextColors(colors); }
}
