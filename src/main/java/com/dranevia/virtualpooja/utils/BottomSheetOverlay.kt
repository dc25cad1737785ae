/*
 * Keeps a bottom sheet either fully out of view or expanded, and fades a dimming overlay view in
 * step with it. The constructor does all the wiring in order: it sets a zero peek height and turns
 * hiding off, attaches a touch listener to the overlay, then registers a callback. The callback
 * sets overlay alpha from the slide offset and turns dragging off once the sheet settles, so the
 * sheet moves only through toggleSheet, collapse or a touch on the overlay while expanded.
 */
package com.dranevia.virtualpooja.utils

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetOverlay(
    private val context: Context,
    bottomSheet: LinearLayout,
    private val overlayView: View
) {
    /**
     * BottomSheetBehavior.from throws if the sheet's layout params are not CoordinatorLayout
     * params carrying a BottomSheetBehavior.
     */
    val behavior: BottomSheetBehavior<LinearLayout> = BottomSheetBehavior.from(bottomSheet)

    init {
        setupBottomSheet()
        setupOverlayListener()
        setupCallbacks()
    }

    /**
     * Truncates toward zero, e.g. 10dp at density 2.75 gives 27.5, stored as 27px.
     */
    private fun dpToPx(dp: Int): Int = (dp * context.resources.displayMetrics.density).toInt()

    private fun setupBottomSheet() {
        // A zero peek height means the collapsed state shows none of the sheet, and with hiding
        // off collapsed is the lowest state.
        behavior.setPeekHeight(dpToPx(0))
        behavior.setHideable(false)
        collapse()
    }

    private fun setupCallbacks() {
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                when {
                    slideOffset > 0 -> {
                        overlayView.visibility = View.VISIBLE
                        // The overlay dims to at most half opacity, e.g. offset 0.6 gives alpha
                        // 0.3 and a full expand gives 0.5.
                        overlayView.alpha = slideOffset * 0.5f
                    }
                    // Hides the overlay at offset zero only once the behaviour reports collapsed,
                    // not mid-settle.
                    slideOffset == 0f && behavior.state == BottomSheetBehavior.STATE_COLLAPSED -> {
                        overlayView.visibility = View.GONE
                        overlayView.alpha = 0f
                    }
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        // Dragging is turned off in both settled states.
                        behavior.setDraggable(false)
                        overlayView.visibility = View.VISIBLE
                        overlayView.animate().setDuration(200).start()
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        behavior.setDraggable(false)
                        // The overlay is set to GONE only when the 200ms animation ends.
                        overlayView.animate()
                            .setDuration(200)
                            .withEndAction { overlayView.visibility = View.GONE }
                            .start()
                    }
                }
            }
        })
    }

    private fun setupOverlayListener() {
        // Consumes the touch only while expanded; in other states it returns false so touches
        // reach the views beneath.
        overlayView.setOnTouchListener { v, _ ->
            if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                collapse()
                overlayView.visibility = View.GONE
                v.performClick()
                true
            } else false
        }
    }

    fun collapse() {
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Any state other than expanded, including dragging or settling, expands the sheet.
     */
    fun toggleSheet() {
        behavior.state =
            if (behavior.state == BottomSheetBehavior.STATE_EXPANDED)
                BottomSheetBehavior.STATE_COLLAPSED
            else
                BottomSheetBehavior.STATE_EXPANDED
    }
}
