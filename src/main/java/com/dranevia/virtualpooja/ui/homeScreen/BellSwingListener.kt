/*
 * Locks a bell ImageView while its swing runs, then straightens it and clears the fragment's
 * swinging flag.
 */
package com.dranevia.virtualpooja.ui.homeScreen

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.widget.ImageView

class BellSwingListener(
    private val view: ImageView,
    private val fragment: PoojaFragment
) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        // A disabled view ignores clicks, so no new swing can be tapped mid-animation.
        view.isEnabled = false
    }

    /**
     * The flag is cleared before re-enabling, so the view never accepts taps while still marked
     * swinging.
     */
    override fun onAnimationEnd(animation: Animator) {
        view.rotation = 0f
        fragment.isHangingBellSwinging = false
        view.isEnabled = true
    }
}
