/*
 * Draws a beige rounded rectangle with an optional white outer blur. It renders the shape once
 * into a bitmap sized to the view, rebuilding on size changes or a shadow toggle, and onDraw only
 * copies that bitmap. The software layer is required because BlurMaskFilter is not drawn under
 * hardware acceleration.
 */
package com.dranevia.virtualpooja.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.graphics.createBitmap

class ShadowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val blurRadius = 16f
    private val cornerRadius = 50f
    /**
     * Insetting by the blur radius keeps the outer blur inside the bitmap; a 200x100 view gives
     * the rect 16,16 to 184,84.
     */
    private val padding = blurRadius

    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE  // shadow will be visible under this
        maskFilter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER)
    }

    private val shapePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#EFDAB3")
    }

    private var cachedBitmap: Bitmap? = null
    private var cachedCanvas: Canvas? = null

    private var isShadowEnabled: Boolean = true

    init {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    private fun updateCache(width: Int, height: Int) {
        // A zero dimension skips the rebuild, leaving any earlier bitmap in place.
        if (width == 0 || height == 0) return
        cachedBitmap = createBitmap(width, height)
        cachedCanvas = Canvas(cachedBitmap!!)

        val rect = RectF(
            padding,
            padding,
            width - padding,
            height - padding
        )

        // Draw shadow only if enabled
        if (isShadowEnabled) {
            cachedCanvas?.drawRoundRect(rect, cornerRadius, cornerRadius, shadowPaint)
        }

        // Draw the main rectangle
        cachedCanvas?.drawRoundRect(rect, cornerRadius, cornerRadius, shapePaint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        cachedBitmap?.let { bmp ->
            canvas.drawBitmap(bmp, 0f, 0f, null)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateCache(w, h)
    }

    /**
     * Rebuilds only on a real change; invalidate is needed because onDraw draws just the cached
     * bitmap.
     */
    fun setShadowEnabled(enabled: Boolean) {
        if (isShadowEnabled != enabled) {
            isShadowEnabled = enabled
            // Before layout, width and height are 0, so nothing is built here and onSizeChanged
            // builds it later.
            updateCache(width, height)
            invalidate()
        }
    }
}
