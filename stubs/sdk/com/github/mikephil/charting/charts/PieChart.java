// Stand-in for MPAndroidChart's PieChart (v2 API; library not served): keeps the data, draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;

public class PieChart extends View {
    private PieData data;
    private final Legend legend = new Legend();

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setData(PieData data) { this.data = data; }
    public PieData getData() { return data; }
    public Legend getLegend() { return legend; }
    public void setUsePercentValues(boolean enabled) { }
    public void setDescription(String description) { }
    public void setDrawHoleEnabled(boolean enabled) { }
    public void setTransparentCircleRadius(float radius) { }
    public void setHoleRadius(float radius) { }
    public void setTouchEnabled(boolean enabled) { }
    public void animateXY(int durationX, int durationY) { }
}
