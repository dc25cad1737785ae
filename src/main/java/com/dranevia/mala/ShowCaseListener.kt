/*
 * Chains the steps of a showcase walkthrough by reacting to each dismissal according to the
 * dismissed view's id. Every step hides one view, retargets the dashboard's shared
 * mShowCaseBuilder and stores the newly built view in dashboard.mShowCaseView before showing it.
 * The order runs: edit button dismissed shows secondView with firstText. Add button dismissed
 * shows thirdView with secondText. Fragment frame dismissed shows a centred swipe hint on
 * fourthView with thirdText. Count fragment dismissed ends the tour by dismissing any showing view
 * and clearing the builder.
 */
package com.dranevia.mala

import android.view.View
import com.dranevia.showcase.ShowCaseCircleView

class ShowCaseListener (private val firstView: View, private val dashboard: MalaMainDashboard, private val firstText: String, private val secondView: View, private val secondText: String, private val thirdView: View, private val fourthView: View, private val thirdText: String) :
    ShowCaseCircleView.DismissListener {


    override fun onDismiss(view: View?) {
        // A null view throws here; an id not listed below does nothing, so the tour just stops.
        when (view!!.getId()) {
            R.id.mala_add_button -> {

                secondView.setVisibility(View.GONE)
                // Relies on the dashboard having created mShowCaseBuilder before the first
                // dismissal.
                dashboard.mShowCaseBuilder!!.setContentText(secondText).setViewAlignType("right").setViewPosition("TOP").setCircleReduceSize(3).setTargetView(thirdView)
                dashboard.mShowCaseView = dashboard.mShowCaseBuilder!!.build()
                dashboard.mShowCaseView!!.show()
            }
            R.id.mala_edit_button  -> {
                firstView.setVisibility(View.GONE)
                dashboard.mShowCaseBuilder!!.setContentText(firstText).setViewAlignType("right").setViewPosition("TOP").setCircleReduceSize(3).setTargetView(secondView)
                dashboard.mShowCaseView = dashboard.mShowCaseBuilder!!.build()
                dashboard.mShowCaseView!!.show()
            }
            R.id.mala_fragment_frame -> {
                thirdView.setVisibility(View.GONE)
                dashboard.mShowCaseBuilder!!.setTargetView(fourthView).setContentText(thirdText).setViewAlignType("center_swipe").setViewPosition("TOP").setGravity(
                    ShowCaseCircleView.Gravity.center)
                dashboard.mShowCaseView = dashboard.mShowCaseBuilder!!.build()
                dashboard.mShowCaseView!!.show()
            }
            R.id.mala_count_fragment  -> {
                if (dashboard.mShowCaseView != null && dashboard.mShowCaseView!!.isShowing()) {
                    dashboard.mShowCaseView!!.dismiss()
                }
                if (dashboard.mShowCaseBuilder != null) {
                    dashboard.mShowCaseBuilder!!.clear()
                }
                return
            }
        }
    }
}
