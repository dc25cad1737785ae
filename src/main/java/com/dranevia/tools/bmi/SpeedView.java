/*
 * Draws a half-circle BMI dial for a gauge base class. The static dial is painted onto the base
 * class's background canvas in drawDial, which runs on every size change: coloured zone arcs, zone
 * names along the arc, threshold numbers and tick marks. Each frame then draws the base content,
 * the indicator and finally the centre circle on top. The arc lengths come from base-class speed
 * offsets, while the label arcs use fixed angles that fit a 180° to 360° sweep with a 0 to 40
 * range.
 */
package com.dranevia.tools.bmi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import com.dranevia.tamilcalendar.R;

public class SpeedView extends BaseGaugeView {
    int lowSpeedColor = 0xFF75BCF3;
    int mediumSpeedColor = 0xFF88C290;
    int highSpeedColor = 0xFFF9B649;
    int trackColor = 0xFFFC5448;
    private Path tickPath = new Path();
    private Path underArcPath = new Path();
    private Path idealArcPath = new Path();
    private Path overArcPath = new Path();
    private Path obeseArcPath = new Path();
    private Paint centerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint outlinePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private RectF arcBounds = new RectF();

    public SpeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SpeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Called at the start of each drawDial, so a speedometer width changed in the base class takes
     * effect on the next redraw.
     */
    private void configureStrokeWidths() {
        arcPaint.setStrokeWidth(getSpeedometerWidth());
        tickPaint.setColor(0xff000000);
    }

    private void initPaints() {
        arcPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStyle(Paint.Style.STROKE);
        centerCirclePaint.setColor(Color.DKGRAY);
    }

    @Override
    protected void drawDial() {
        final Canvas c = getBackgroundCanvas();
        configureStrokeWidths();

        int smallTextSize = getResources().getDimensionPixelSize(R.dimen.bmi_gauge_text_size_mini);
        int normalTextSize = getResources().getDimensionPixelSize(R.dimen.bmi_gauge_text_size_normal);

        float tickHeight = getViewSizePa() / 28f;

        // One vertical tick at the top centre, reused for every mark by rotating the canvas rather
        // than rebuilding the path.
        tickPath.reset();
        tickPath.moveTo(0.5f * getSize(), getPadding());
        tickPath.lineTo(0.5f * getSize(), getPadding() + tickHeight);

        tickPaint.setStrokeWidth(tickHeight / 3f);


        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextSize(normalTextSize);
        textPaint.setColor(0xffffffff);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setTextSize(35);
        outlinePaint.setColor(0xff000000);

        labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        labelPaint.setTextSize(smallTextSize);
        labelPaint.setColor(0xff000000);
        labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // - Arcs
        float deltaForArcStroke = 0.5f * getSpeedometerWidth() + getPadding();
        arcBounds.set(deltaForArcStroke, deltaForArcStroke, getSize() - deltaForArcStroke, getSize() - deltaForArcStroke);
        arcPaint.setColor(trackColor);
        // Zones are layered from the start angle: the full track first, then ever shorter high,
        // medium and low arcs, so each shorter arc covers the start of the longer one beneath it.
        c.drawArc(arcBounds, getStartDegree(), getEndDegree() - getStartDegree(), false, arcPaint);
        arcPaint.setColor(highSpeedColor);
        c.drawArc(arcBounds, getStartDegree(), (getEndDegree() - getStartDegree()) * getHighSpeedOffset(), false, arcPaint);
        arcPaint.setColor(mediumSpeedColor);
        c.drawArc(arcBounds, getStartDegree(), (getEndDegree() - getStartDegree()) * getMediumSpeedOffset(), false, arcPaint);
        arcPaint.setColor(lowSpeedColor);
        c.drawArc(arcBounds, getStartDegree(), (getEndDegree() - getStartDegree()) * getLowSpeedOffset(), false, arcPaint);


        // Zone labels along the arc

        underArcPath.reset();
        // At 4.5° per BMI unit from 180°, an 83.25° sweep ends at BMI 18.5 and 263.25° + 29.25°
        // ends at 25; the text follows each path with a 10 px vertical offset.
        underArcPath.addArc(arcBounds, 180, 83.25f);  //Under
        c.drawTextOnPath("Under", underArcPath, 0.0f, 10.0f, textPaint);

        idealArcPath.reset();
        idealArcPath.addArc(arcBounds, 263.25f, 29.25f);   //Ideal
        c.drawTextOnPath("Ideal", idealArcPath, 0.0f, 10.0f, textPaint);

        overArcPath.reset();
        overArcPath.addArc(arcBounds, 294, 18.0f);
        c.drawTextOnPath("Over", overArcPath, 0.0f, 10.0f, textPaint);

        obeseArcPath.reset();
        obeseArcPath.addArc(arcBounds, 310.5f, 49.5f);
        c.drawTextOnPath("Obese", obeseArcPath, 0.0f, 10.0f, textPaint);


        // Threshold numbers are placed at fixed fractions of the view size, not computed from
        // angles, so they only line up with this sweep and range.
        c.drawText("18.5", getSize() * 0.38f, getSize() * 0.035f, labelPaint);
        c.drawText("25", getSize() * 0.66f, getSize() * 0.064f, labelPaint);
        c.drawText("30", getSize() * 0.83f, getSize() * 0.17f, labelPaint);
        c.drawText("0", getSize() * 0.009f, getSize() * 0.5f, labelPaint);

        // - Tick marks
        c.save();
        // Adding 90° turns the tick, drawn pointing down from the top, to point along the start
        // angle.
        c.rotate(getStartDegree() + 90f, getSize() * 0.5f, getSize() * 0.5f);
        // 0.111 of a 180° sweep is 19.98°; i starts at 180 and runs while below 360 − 39.96 =
        // 320.04, giving 8 ticks, each drawn after rotating one step.
        float endLeft = (getEndDegree() - getStartDegree()) * 0.111f;

        for (float i = getStartDegree(); i < (getEndDegree() - endLeft * 2); i += endLeft) {
            c.rotate(endLeft, getSize() * 0.5f, getSize() * 0.5f);
            c.drawPath(tickPath, tickPaint);
        }
        c.restore();
    }

    @Override
    protected void initIndicator() {
        // Replaces any indicator and makes the base background circle transparent, so only the
        // arcs show behind the needle.
        super.setIndicator(new NeedleIndicator(getContext()));
        super.setBackgroundCircleColor(Color.TRANSPARENT);
    }

    public int getCenterCircleColor() {
        return centerCirclePaint.getColor();
    }

    @Override
    protected void onResetState() {
        // Nothing
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The centre circle is drawn after the indicator so it covers the needle's pivot.
        super.onDraw(canvas);
        drawIndicator(canvas);
        canvas.drawCircle(0.5f * getSize(), 0.5f * getSize(), getWidthPa() / 17f, centerCirclePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Redraws the static dial after the base class has handled the new size, because every
        // dial coordinate derives from getSize().
        drawDial();
    }

    public void setCenterCircleColor(int color) {
        centerCirclePaint.setColor(color);
        // When detached the colour is only stored; it shows up at the next draw.
        if (!isAttachedToWindow()) {
            return;
        }
        invalidate();
    }
}
