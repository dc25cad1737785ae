package com.dranevia.mala

import android.view.View
import com.dranevia.showcase.ShowCaseView

/**
 * Drives a step-by-step showcase: each click hides one view and points the shared builder at the
 * next, firstView, secondView, thirdView, then fourthView.
 */
class ShowCaseListener (private val firstView: View, private val dashboard: MalaMainDashboard, private val firstText: String, private val secondView: View, private val secondText: String, private val thirdView: View, private val fourthView: View, private val thirdText: String) :
    ShowCaseView.ClickListener {


    override fun onShowCaseClick(view: View?) {
        when (view!!.getId()) {
            R.id.mala_add_button -> {

                secondView.setVisibility(View.GONE)
                dashboard.mShowCaseBuilder!!.i(secondText).j("right").k("TOP").g(3).h(thirdView)
                dashboard.mShowCaseView = dashboard.mShowCaseBuilder!!.b()
                dashboard.mShowCaseView!!.k()
            }
            // First step: hides firstView and builds a new showcase on secondView with firstText.
            R.id.mala_edit_button  -> {
                firstView.setVisibility(View.GONE)
                dashboard.mShowCaseBuilder!!.i(firstText).j("right").k("TOP").g(3).h(secondView)
                dashboard.mShowCaseView = dashboard.mShowCaseBuilder!!.b()
                dashboard.mShowCaseView!!.k()
            }
            R.id.mala_fragment_frame -> {
                thirdView.setVisibility(View.GONE)
                dashboard.mShowCaseBuilder!!.h(fourthView).i(thirdText).j("center_swipe").k("TOP").d(
                    ShowCaseView.Alignment.center)
                dashboard.mShowCaseView = dashboard.mShowCaseBuilder!!.b()
                dashboard.mShowCaseView!!.k()
            }
            // Last step: no further showcase is built; ids not listed in this when do nothing.
            R.id.mala_count_fragment  -> {
                if (dashboard.mShowCaseView != null && dashboard.mShowCaseView!!.h()) {
                    dashboard.mShowCaseView!!.e()
                }
                if (dashboard.mShowCaseBuilder != null) {
                    dashboard.mShowCaseBuilder!!.a()
                }
                return
            }
        }
    }
}
