// Stand-in for MPAndroidChart's PieDataSet (v2 API; library not served).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class PieDataSet {
    private final List<Entry> entries;
    private final String label;
    private int[] colors;
    private ValueFormatter valueFormatter;
    private boolean drawValues = true;
    private float sliceSpace;
    private float valueTextSize = 13f;
    private List<Integer> valueTextColors;

    public PieDataSet(List<Entry> entries, String label) { this.entries = entries; this.label = label; }
    public List<Entry> getYVals() { return entries; }
    public void setColors(int[] colors) { this.colors = colors; }
    public int[] getColors() { return colors; }
    /**
     * Does nothing: values are summed afresh at each draw, where the library recomputes its cached
     * minimum, maximum and total here.
     */
    public void notifyDataSetChanged() { }
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public boolean isDrawValuesEnabled() { return drawValues; }
    /** Degrees left out between slices. */
    public void setSliceSpace(float space) { sliceSpace = space; }
    public float getSliceSpace() { return sliceSpace; }
    public void setValueFormatter(ValueFormatter formatter) { this.valueFormatter = formatter; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
    /** In dp. */
    public void setValueTextSize(float size) { valueTextSize = size; }
    public float getValueTextSize() { return valueTextSize; }
    public void setValueTextColors(List<Integer> colors) { valueTextColors = colors; }
    public List<Integer> getValueTextColors() { return valueTextColors; }
}
