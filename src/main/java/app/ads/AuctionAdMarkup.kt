/*
 * Bundles a MultiRenderable with its auction ID and AdMarkupConfig as read-only properties.
 */
package app.ads

class AuctionAdMarkup(
    val multiRenderable: MultiRenderable,
    val auctionId: String,
    val adMarkupConfig: AdMarkupConfig
)
