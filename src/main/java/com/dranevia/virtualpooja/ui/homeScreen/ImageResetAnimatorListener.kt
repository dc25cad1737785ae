/*
 * Disables an ImageView for the length of an animation, then straightens and re-enables it when
 * the animation ends.
 */
package com.dranevia.virtualpooja.ui.homeScreen

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.ImageView

class ImageResetAnimatorListener(
    private val view: ImageView
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.rotation = 0f
        view.isEnabled = true
    }

    override fun onAnimationStart(animation: Animator) {
        view.isEnabled = false
    }

    /**
     * Left empty; a cancelled Animator still calls onAnimationEnd, so the view is still reset.
     */
    override fun onAnimationCancel(animation: Animator) {
    }
}
