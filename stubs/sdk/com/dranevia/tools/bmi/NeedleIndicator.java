// Stand-in for the SpeedView gauge library's NeedleIndicator (library not served).
package com.dranevia.tools.bmi;

import android.content.Context;
import android.graphics.Canvas;

public class NeedleIndicator extends Indicator {
    /**
     * The context is not used in this stub.
     */
    public NeedleIndicator(Context context) { }

    @Override
    public void draw(Canvas canvas, float degree, float size) {
        double rad = Math.toRadians(degree);
        float c = size / 2f, r = size / 2.5f;
        canvas.drawLine(c, c, c + (float) (r * Math.cos(rad)), c + (float) (r * Math.sin(rad)), paint);
    }
}
