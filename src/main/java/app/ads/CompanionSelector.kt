/*
 * Picks the companion ad whose resources best suit a rendering container. Each resource scores its
 * resourceScore value divided by one plus the companion's scoreCompanion layout penalty. Each
 * companion keeps its best resource through copy, and the highest-scoring companion is returned.
 * Companions without a positively valued resource are dropped, so null comes back when none
 * remain.
 */
package app.ads

import kotlin.math.abs

object CompanionSelector {

    // Lower is better: aspect-ratio mismatch plus relative width mismatch at the container's density.
    private fun scoreCompanion(container: RenderingContainer, companion: CompanionAd): Double {
        val cw = container.width()
        val ch = container.height()
        val aw = companion.width()?.toDouble() ?: return Double.MAX_VALUE
        val ah = companion.height()?.toDouble() ?: return Double.MAX_VALUE
        val density = container.density()

        // Missing or non-positive sizes get the largest penalty, which shrinks scores to nearly
        // zero without dropping the companion.
        if (cw <= 0 || ch <= 0 || aw <= 0 || ah <= 0) return Double.MAX_VALUE

        // Example: a 600x300 container at density 1.5 and a 600x300 companion give aspectDiff 0,
        // scaledWidth 900 and widthDiff 300/900, a penalty of about 0.33.
        val aspectDiff = abs((cw / ch) - (aw / ah))
        val scaledWidth = cw * density
        val widthDiff = if (scaledWidth != 0.0) abs(scaledWidth - aw) / scaledWidth else Double.MAX_VALUE
        return aspectDiff + widthDiff
    }

    /**
     * Ranks non-blank text 1.2, javascript or non-blank HTML 1.0 and images 0.8; flash, unknown
     * types and blank content score 0.
     */
    private fun resourceScore(resource: Any?): Double {
        return when (resource) {
            is StaticResource ->
                when {
                    (resource.creativeType()?.startsWith("image", ignoreCase = true) ?: false) -> 0.8
                    (resource.creativeType()?.contains("javascript", ignoreCase = true) ?: false) -> 1.0
                    (resource.creativeType()?.contains("flash", ignoreCase = true) ?: false) -> 0.0
                    else -> 0.0
                }

            is HtmlResource ->
                if (!resource.html().isNullOrBlank()) 1.0 else 0.0

            is TextResource ->
                if (!resource.text().isNullOrBlank()) 1.2 else 0.0

            else -> 0.0
        }
    }

    fun selectBestCompanion(
        companionAds: List<CompanionAd>,
        renderingContainer: RenderingContainer
    ): CompanionAd? {
        val candidates = mutableListOf<Pair<CompanionAd, Double>>()

        for (companion in companionAds) {

            val layoutScore = scoreCompanion(renderingContainer, companion)

            val allResources =
                companion.staticResources() + companion.htmlResources() + companion.textResources()

            var bestResource: CompanionResource? = null
            var bestScore = Double.NEGATIVE_INFINITY

            for (resource in allResources) {

                val rawScore = resourceScore(resource)

                if (rawScore > 0) {
                    // With the 0.33 penalty from the example above, a text resource scores 1.2 /
                    // 1.33, about 0.9.
                    val score = rawScore / (1.0 + layoutScore)

                    // Strict comparison keeps the first of tied resources, in static, HTML, text
                    // order.
                    if (score > bestScore) {
                        bestScore = score
                        bestResource = resource
                    }
                }
            }

            if (bestScore != Double.NEGATIVE_INFINITY &&
                bestResource != null &&
                allResources.contains(bestResource)
            ) {
                // Keep the companion with only its best-scoring resource selected.
                candidates.add(
                    companion.copy(selectedResource = bestResource) to bestScore
                )
            }
        }

        // maxByOrNull keeps the earliest of tied companions.
        return candidates.maxByOrNull { it.second }?.first
    }
}
