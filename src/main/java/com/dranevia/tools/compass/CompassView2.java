/*
 * Renders a view through a CompletionCallback created in the constructor, which also supplies
 * getSensorValue. While the view is attached, a Runnable invalidates it and re-posts itself every
 * 16 ms, so onDraw hands the canvas to the renderer about 60 times a second. onDetachedFromWindow
 * cancels the Runnable and then releases the renderer. onMeasure sizes the view from the offered
 * width, and onSizeChanged passes the final size on.
 */
package com.dranevia.tools.compass;

import common.CompletionCallback;
import common.SensorValue;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;

public class CompassView2 extends View {
    private CompletionCallback renderer;
    private final Handler frameHandler = new Handler();
    private boolean isTallScreen;

    public CompassView2(Context context,@Nullable AttributeSet attrs) {
        super(context, attrs);
        initRenderer(context);
    }

    private void initRenderer(Context context) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float aspectRatio = (float) metrics.heightPixels / metrics.widthPixels;
        // A portrait ratio above 1.4 selects a full-width preferred size in onMeasure; other
        // screens get 80% of the width.
        isTallScreen = aspectRatio > 1.4f;
        renderer = new CompletionCallback(context);
    }

    public SensorValue getSensorValue(){
        return renderer.readValue();
    }

    private final Runnable frameCallback = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // Clearing queued copies before posting again prevents duplicate loops if the callback
            // was posted twice.
            frameHandler.removeCallbacks(this);
            frameHandler.postDelayed(this, 16); // ~60 FPS
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        frameHandler.post(frameCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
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
        // The size computed by super is replaced by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int desiredWidth;
        int desiredHeight;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        float widthRatio = isTallScreen ? 1.0f : 0.8f;
        desiredWidth = (int) (widthSize * widthRatio);
        // Both targets derive from the width only. An offered width of 1080 AT_MOST on a tall
        // screen gives 1080 wide and 928 high (928.8 truncated); a non-tall screen gives 864 wide.
        // An UNSPECIFIED width of size 0 yields 0x0.
        desiredHeight = (int) (widthSize * 0.86f);

        int finalWidth, finalHeight;
        if (widthMode == MeasureSpec.EXACTLY) {
            finalWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            finalWidth = Math.min(desiredWidth, widthSize);
        } else {
            finalWidth = desiredWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            finalHeight = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            finalHeight = Math.min(desiredHeight, heightSize);
        } else {
            finalHeight = desiredHeight;
        }

        setMeasuredDimension(finalWidth, finalHeight);
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        renderer.setSize(w, h, oldw, oldh);
    }
}
