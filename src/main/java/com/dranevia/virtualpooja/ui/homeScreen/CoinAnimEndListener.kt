/*
 * Removes the flying coin from the dialog window when its animation ends and runs the caller's
 * callback. It then closes the dialog after a pause, sleeping on a new background thread so the
 * main thread is not blocked, and posts the dismissal back to the main looper.
 */
package com.dranevia.virtualpooja.ui.homeScreen

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

class CoinAnimEndListener(
    private val decorView: View?,
    private val coinView: ImageView,
    private val onEnd: () -> Unit,
    private val fragment: ConfirmDialogFragment
) : AnimatorListenerAdapter() {

    companion object {
        private fun dismissAfterDelay(fragment: ConfirmDialogFragment) {
            Thread.sleep(700)
            // isAdded skips a fragment already removed during the 700 ms wait, and the state-loss
            // variant still dismisses after state has been saved.
            Handler(Looper.getMainLooper()).post { if (fragment.isAdded) fragment.dismissAllowingStateLoss() }
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        (decorView as? ViewGroup)?.removeView(coinView)
        onEnd()

        Thread {
            dismissAfterDelay(fragment)
        }.start()
    }
}
