package com.dranevia.mala

/** A related rudraksha product: its title, prices, image, wiki page and the promotion it opens. */
class RudraItem {
    var title: String? = null
    var originalPrice: String? = null
    var offerPrice: String? = null
    var showPrice: String? = null
    var imageUrl: String? = null
    var wikiPath: String? = null
    var promoData: String? = null
}
