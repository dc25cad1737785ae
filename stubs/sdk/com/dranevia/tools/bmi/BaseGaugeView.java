// Stand-in for the SpeedView gauge library's Speedometer base (library not served; named in this package by SpeedView).
package com.dranevia.tools.bmi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseGaugeView extends View {
    protected TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap background;
    private Indicator indicator;
    private int startDegree = 135, endDegree = 405;
    private float minSpeed = 0, maxSpeed = 100, speed = 0;
    private int backgroundCircleColor;

    public BaseGaugeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initIndicator();
    }

    protected abstract void drawDial();
    protected abstract void initIndicator();
    protected abstract void onResetState();

    protected Canvas getBackgroundCanvas() {
        int size = Math.max(getSize(), 1);
        background = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        return new Canvas(background);
    }

    public int getSize() { return Math.min(getWidth(), getHeight()); }
    public int getPadding() { return getPaddingLeft(); }
    public int getViewSizePa() { return getSize() - 2 * getPadding(); }
    public int getWidthPa() { return getWidth() - 2 * getPadding(); }
    public float getSpeedometerWidth() { return getSize() / 10f; }
    public int getStartDegree() { return startDegree; }
    public int getEndDegree() { return endDegree; }
    public float getLowSpeedOffset() { return 0.4625f; }
    public float getMediumSpeedOffset() { return 0.625f; }
    public float getHighSpeedOffset() { return 0.75f; }

    public void setStartEndDegree(int startDegree, int endDegree) { this.startDegree = startDegree; this.endDegree = endDegree; }
    public void setMinSpeed(int minSpeed) { this.minSpeed = minSpeed; }
    public void setMaxSpeed(int maxSpeed) { this.maxSpeed = maxSpeed; }
    /**
     * This stub ignores the flag; in SpeedView, tremble makes the needle shake slightly around the
     * current speed.
     */
    public void setWithTremble(boolean withTremble) { }
    public void setIndicator(Indicator indicator) { this.indicator = indicator; invalidate(); }
    public void setIndicatorWidth(int width) { if (indicator != null) indicator.setWidth(width); }
    public void setBackgroundCircleColor(int color) { backgroundCircleColor = color; }

    /** Moves the needle to speed, kept within the min..max range. */
    public void speedTo(float speed) {
        // Here the needle jumps straight to the clamped value, while SpeedView's speedTo animates
        // the move over time.
        this.speed = Math.max(minSpeed, Math.min(maxSpeed, speed));
        invalidate();
    }
    public float getSpeed() { return speed; }

    protected void drawIndicator(Canvas canvas) {
        if (indicator == null) return;
        float degree = startDegree + (endDegree - startDegree) * (speed - minSpeed) / (maxSpeed - minSpeed);
        indicator.draw(canvas, degree, getSize());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (background != null) canvas.drawBitmap(background, 0f, 0f, null);
    }
}
