/*
 * Contract for one data set in a chart. It covers indexed access to Entry values, per-index colors
 * and label colors, y bounds and the x maximum, the label, visibility, highlight and draw flags,
 * the value formatter and typeface, and the legend form. It declares both getEntryForIndex and
 * getEntryForPosition, and leaves how they differ to implementations.
 */
package charting;

import app.chart.format.ValueFormatter;

import android.graphics.Typeface;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

import com.github.mikephil.charting.components.Legend;

public interface ChartDataSet {
    Entry getEntryForIndex(int index);
    Entry getEntryForPosition(int index);
    Typeface getValueTypeface();
    int getColorAt(int index);
    void setFormLineWidth(float width);
    void setColorRange(int arg,int arg2);
    String getLabel();
    void setValues(List yValues);
    boolean isHighlightEnabled();
    boolean isVisible();
    float getYMin();
    float getYValueAt(int index);
    float getYMax();
    ValueFormatter getValueFormatter();
    void setValueFormatter(ValueFormatter formatter);
    List getValues();

    boolean isDrawEnabled();
    Legend.LegendForm getLegendForm();
    float getXMax();
    int getLabelColor(int index);
    int getEntryCount();
}
