/*
 * Draws a view whose painting, sizing and sensor reading are handed to an EventSelectionListener
 * built in the constructor. Once the view is attached to a window, a self-reposting Runnable
 * invalidates it about every 33 ms, so each onDraw passes the canvas on. Detaching stops that loop
 * and then calls release(). onMeasure derives the preferred size from the offered width, and
 * onSizeChanged forwards each laid-out size.
 */
package com.dranevia.tools.compass;

import common.EventSelectionListener;
import common.SensorValue;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;

public class AccelerometerView extends View {

    private EventSelectionListener renderer;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, normally the
     * UI thread.
     */
    private final Handler frameHandler = new Handler();
    private final Runnable frameCallback = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // Removing any queued copy before re-posting keeps only one frame callback pending,
            // even if onAttachedToWindow posts it again.
            frameHandler.removeCallbacks(this);
            frameHandler.postDelayed(this, 33); // roughly 30 FPS
        }
    };
    private boolean isTallScreen;

    public AccelerometerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initRenderer(context);
    }

    private void initRenderer(Context context) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenRatio = (float) metrics.heightPixels / metrics.widthPixels;
        // Screens more than 1.4 times taller than wide count as tall; for example 2400x1080 gives
        // about 2.22. The ratio is read only once, here.
        isTallScreen = screenRatio > 1.4f;
        renderer = new EventSelectionListener(context);
    }

    public SensorValue getSensorValue(){
        return renderer.readValue();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        frameHandler.post(frameCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The loop is stopped before release(), so this view schedules no further redraws of a
        // released renderer.
        frameHandler.removeCallbacks(frameCallback);
        renderer.release();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        renderer.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        float desiredRatio = isTallScreen ? 1.0f : 0.8f;
        int customWidth = (int) (widthSize * desiredRatio);
        int customHeight = (int) (widthSize * 0.86f);

        int finalWidth = widthSize;
        int finalHeight = heightSize;

        if (widthMode != MeasureSpec.EXACTLY) {
            finalWidth = widthMode == MeasureSpec.AT_MOST ?
                    Math.min(customWidth, widthSize) : customWidth;
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            finalHeight = heightMode == MeasureSpec.AT_MOST ?
                    Math.min(customHeight, heightSize) : customHeight;
        }

        setMeasuredDimension(finalWidth, finalHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        renderer.setSize(w, h, oldw, oldh);
    }
}
