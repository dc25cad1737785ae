/*
 * Positions NearbyTemplesActivity's radius-change button at the top end of its frame once the
 * watched view is laid out. The top margin is that view's height plus the nearby_radius_componentY
 * dimension, for example 96 px plus 24 px gives 120 px.
 */
package com.dranevia.tamilcalendar.nearby

import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.dranevia.tamilcalendar.R

internal class RadiusButtonLayoutListener(
    private val targetView: View,
    private val activity: NearbyTemplesActivity
) :
    ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val yComponent = activity.getResources()
            .getDimensionPixelSize(R.dimen.nearby_radius_componentY)
        val currentLocy: Int = targetView.height
        val rlp = activity.nearbyTempleRadiusChangeBtn!!.getLayoutParams() as FrameLayout.LayoutParams
        rlp.gravity = Gravity.END or Gravity.TOP
        rlp.topMargin = currentLocy + yComponent
        activity.nearbyTempleRadiusChangeBtn?.setLayoutParams(rlp)
        // Removing itself makes the adjustment run only once, instead of on every later layout
        // pass.
        targetView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
