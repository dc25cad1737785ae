// Stand-in for MPAndroidChart's PieDataSet (v2 API; library not served).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class PieDataSet {
    private final List<Entry> entries;
    private final String label;
    private int[] colors;
    private ValueFormatter valueFormatter;

    public PieDataSet(List<Entry> entries, String label) { this.entries = entries; this.label = label; }
    public List<Entry> getYVals() { return entries; }
    public void setColors(int[] colors) { this.colors = colors; }
    public void notifyDataSetChanged() { }
    public void setDrawValues(boolean enabled) { }
    public void setSliceSpace(float space) { }
    public void setValueFormatter(ValueFormatter formatter) { this.valueFormatter = formatter; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
}
