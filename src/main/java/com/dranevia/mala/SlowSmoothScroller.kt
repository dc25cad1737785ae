/*
 * Smooth scroller that spends 250 / densityDpi ms per pixel; on a 440 dpi screen that is about
 * 0.57 ms, ten times LinearSmoothScroller's default of 25.
 */
package com.dranevia.mala

import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

//Slow Linear Smooth Scroller
class SlowSmoothScroller(context: MalaMainDashboard) : LinearSmoothScroller(context) {
    private val scrollSpeed = 250f
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
        return scrollSpeed / displayMetrics.densityDpi
    }
}
