/*
 * Turns vertical flings on one view into dashboard swipe callbacks. Constructing it registers
 * itself as mainView's touch listener. Each touch event is passed to a GestureDetector whose
 * nested listener calls onSwipeDown or onSwipeUp on the dashboard.
 */
package com.dranevia.mala

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class SwipeTouchListener(private val ctx: Context, mainView: View, private val mainAct: MalaMainDashboard) : View.OnTouchListener{
    private val gestureDetector: GestureDetector
    /**
     * Returns the detector's verdict, so the view treats the event as consumed only when a gesture
     * handler returned true.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return gestureDetector.onTouchEvent(event!!)
    }

    class SwipeGestureListener(
        private val ctx: Context,
        private val mainAct: MalaMainDashboard
    ) : GestureDetector.SimpleOnGestureListener() {
        fun triggerSwipeDown() {
            mainAct.onSwipeDown()
        }

        fun triggerSwipeUp() {
            mainAct.onSwipeUp()
        }

        /**
         * Returning true claims the gesture; without it the detector would not see the rest of the
         * stroke and onFling would never fire.
         */
        override fun onDown(e: MotionEvent): Boolean {
            super.onDown(e)
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            super.onFling(e1!!, e2, velocityX, velocityY)
            var result = false
            try {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                // Both the vertical distance and the vertical speed must exceed 100. For example,
                // diffY -150 at velocityY -800 counts as a swipe up, while diffY 80 is ignored
                // whatever the speed.
                if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        triggerSwipeDown()
                    } else triggerSwipeUp()
                    result = true
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return result
        }

        companion object {
            val SWIPE_THRESHOLD = 100
            val SWIPE_VELOCITY_THRESHOLD = 100
        }
    }
    /**
     * The detector is assigned before the listener is attached, so onTouch never sees an
     * uninitialised gestureDetector.
     */
    init {
        val listener = SwipeGestureListener(ctx, mainAct)
        gestureDetector = GestureDetector(ctx, listener)
        mainView.setOnTouchListener(this)
    }
}
