/*
 * Draws a confetti piece at a given size: each shape paints a size-by-size figure whose top-left
 * corner sits at the canvas origin.
 */
package confetti

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

interface Shape {
    fun draw(canvas: Canvas, paint: Paint, size: Float)

    object RectShape : Shape {
        override fun draw(canvas: Canvas, paint: Paint, size: Float) {
            canvas.drawRect(0f, 0f, size, size, paint)
        }
    }

    object OvalShape : Shape {
        /**
         * One RectF is reused by every draw call, so no new one is allocated per piece.
         */
        private val bounds = RectF()

        override fun draw(canvas: Canvas, paint: Paint, size: Float) {
            bounds.set(0f, 0f, size, size)
            canvas.drawOval(bounds, paint)
        }
    }
}
