// Stand-in for MPAndroidChart's PieChart (v2 API; library not served): draws one slice per entry of
// its data set, sized by the entry's share of the sum, in the data set's colours (slice space in
// degrees), the hole when enabled, and the values when the data set draws them. No legend or
// description is drawn (the only caller turns the legend off and sets an empty description).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends View {
    private PieData data;
    private final Legend legend = new Legend();
    private boolean usePercentValues;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setData(PieData data) { this.data = data; invalidate(); }
    public PieData getData() { return data; }
    public Legend getLegend() { return legend; }
    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }
    /**
     * The description is ignored and never drawn, unlike MPAndroidChart, which draws the
     * description text on the chart.
     */
    public void setDescription(String description) { }
    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }
    /** Percent of the pie's radius. */
    public void setTransparentCircleRadius(float radius) { transparentCircleRadius = radius; }
    /** Percent of the pie's radius. */
    public void setHoleRadius(float radius) { holeRadius = radius; }
    /**
     * The flag is ignored here, unlike MPAndroidChart, which turns off its touch handling with it.
     */
    public void setTouchEnabled(boolean enabled) { }
    /**
     * No animation runs and the slices appear at full size on the next draw, unlike
     * MPAndroidChart, which animates them in over the given milliseconds.
     */
    public void animateXY(int durationX, int durationY) { }

    /**
     * No legend is drawn even when it is enabled, and no slice labels from the x values, unlike
     * MPAndroidChart.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getYVals();
        float sum = 0;
        for (Entry e : entries) sum += e.getVal();
        if (sum <= 0) return;
        float w = getWidth() - getPaddingLeft() - getPaddingRight(), h = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + w / 2, cy = getPaddingTop() + h / 2, r = Math.min(w, h) / 2 * 0.95f;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        float hole = drawHole ? r * holeRadius / 100f : 0;
        int[] colors = set.getColors();
        paint.setStyle(Paint.Style.FILL);
        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = 360f * entries.get(i).getVal() / sum;
            float space = Math.min(set.getSliceSpace(), sweep);
            paint.setColor(colors == null || colors.length == 0 ? Color.GRAY : colors[i % colors.length]);
            if (sweep - space > 0) canvas.drawArc(oval, angle + space / 2, sweep - space, true, paint);
            angle += sweep;
        }
        if (hole > 0) {
            paint.setColor(Color.WHITE);
            if (transparentCircleRadius > holeRadius) {
                paint.setAlpha(100);
                canvas.drawCircle(cx, cy, r * transparentCircleRadius / 100f, paint);
                paint.setAlpha(255);
            }
            canvas.drawCircle(cx, cy, hole, paint);
        }
        if (!set.isDrawValuesEnabled() || set.getValueFormatter() == null) return;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(set.getValueTextSize() * getResources().getDisplayMetrics().density);
        List<Integer> textColors = set.getValueTextColors();
        float labelRadius = hole > 0 ? (r + hole) / 2 : r * 0.7f;
        angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = 360f * e.getVal() / sum;
            double mid = Math.toRadians(angle + sweep / 2);
            angle += sweep;
            String text = set.getValueFormatter().getFormattedValue(usePercentValues ? e.getVal() / sum * 100f : e.getVal(), e, 0, null);
            if (text == null || text.isEmpty()) continue;
            paint.setColor(textColors == null || textColors.isEmpty() ? Color.BLACK : textColors.get(i % textColors.size()));
            canvas.drawText(text, cx + (float) (labelRadius * Math.cos(mid)), cy + (float) (labelRadius * Math.sin(mid)) - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
