/*
 * When the observed animation starts, launches a separate 800 ms reveal that straightens the plate
 * and brings it to full opacity and size; at its end, may show the plate shadow.
 */
package com.dranevia.virtualpooja.ui.homeScreen

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView

class PlateRevealAnimatorListener(
    private val view: ImageView,
    private val fragment: PoojaFragment
) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        // This runs independently of the observed animation, so it may finish before or after
        // onAnimationEnd.
        view.animate()
            .rotation(0f) // rotate to straight
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(800)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }

    override fun onAnimationEnd(animation: Animator) {
        // When the flag is false the shadow is left as is; nothing here hides it.
        if (fragment.canShowMainPlateShadow)
            fragment.mainPlateShadow.visibility = View.VISIBLE
    }
}
