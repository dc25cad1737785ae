/*
 * Computes a pixel size for a SizeSpec according to its mode. FILL takes the whole available area.
 * FIXED converts each given dimension through densityProvider.toPixels after truncating it to Int,
 * and falls back to the available size per axis. ASPECT fits the spec's ratio inside the area.
 */
package app.ads

object AdSizeCalculator {

    fun SizeSpec.computeSize(
        densityProvider: DensityProvider,
        availableWidth: Int,
        availableHeight: Int,
    ): Size2 = when (mode) {
        SizeSpec.SizeMode.FILL -> fillSize(this, availableWidth, availableHeight)
        SizeSpec.SizeMode.ASPECT -> aspectSize(this, densityProvider, availableWidth, availableHeight)
        SizeSpec.SizeMode.FIXED -> fixedSize(this, densityProvider, availableWidth, availableHeight)
    }

    private fun fixedSize(
        spec: SizeSpec,
        densityProvider: DensityProvider,
        availableWidth: Int,
        availableHeight: Int,
    ): Size2 {
        val w = spec.width?.let { densityProvider.toPixels(it.toInt()) } ?: availableWidth
        val h = spec.height?.let { densityProvider.toPixels(it.toInt()) } ?: availableHeight
        return Size2(w, h)
    }

    private fun fillSize(spec: SizeSpec, availableWidth: Int, availableHeight: Int): Size2 =
        Size2(availableWidth, availableHeight)

    private fun aspectSize(
        spec: SizeSpec,
        densityProvider: DensityProvider,
        availableWidth: Int,
        availableHeight: Int,
    ): Size2 {
        val width = spec.width?.let { densityProvider.toPixels(it.toInt()) } ?: availableWidth
        val height = spec.height?.let { densityProvider.toPixels(it.toInt()) } ?: availableHeight
        // A zero width or height would make the ratio infinite or NaN, so such specs take the full
        // available area instead.
        if (height == 0 || width == 0) {
            return fillSize(spec, availableWidth, availableHeight)
        }
        // Fit the spec's aspect ratio inside the available area
        val specRatio = width.toFloat() / height
        val availRatio = availableWidth.toFloat() / availableHeight
        // Example: spec 200x100 px gives ratio 2.0; available 300x300 gives 1.0, so width is 300
        // and height 300/2 = 150. Results are truncated by toInt.
        val (newWidth, newHeight) = if (specRatio > availRatio) {
            availableWidth to (availableWidth / specRatio).toInt()
        } else {
            (availableHeight * specRatio).toInt() to availableHeight
        }
        return Size2(newWidth, newHeight)
    }
}
