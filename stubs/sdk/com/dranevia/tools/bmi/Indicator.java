// Stand-in for the SpeedView gauge library's Indicator (library not served; named in this package by SpeedView/BmiFragment).
package com.dranevia.tools.bmi;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Indicator {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float width = 10f;

    public void setColor(int color) { paint.setColor(color); }
    public void setWidth(float width) { this.width = width; paint.setStrokeWidth(width); }

    /** Draws the indicator pointing at degree, around the centre of a square of the given size. */
    public abstract void draw(Canvas canvas, float degree, float size);
}
