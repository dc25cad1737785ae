/*
 * Pins text scale to 1.0 regardless of the system font setting. It mutates the given
 * Configuration, refreshes the display metrics, and sets scaledDensity equal to density so sp
 * matches dp. It then pushes both into the context's resources.
 */
package com.dranevia.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class FontScaleHelper {
    private Context context;

    public FontScaleHelper(Context context) {
        this.context = context;
    }

    public void applyFontScale(Configuration configuration) {
        configuration.fontScale = 1.0f;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;

        context.getResources().updateConfiguration(configuration, metrics);
    }
}
