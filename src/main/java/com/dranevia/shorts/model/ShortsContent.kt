/*
 * Holds one content item's image, text, button and video fields as strings; only promoAction is
 * mutable and nullable, defaulting to null when omitted.
 */
package com.dranevia.shorts.model

data class ShortsContent(
    val viewType: String,
    val img: String,
    val title: String,
    val desc: String,
    val btnTxt: String,
    var promoAction: String? = null,
    val shareText: String,
    val canShowShare: String,
    val canShowBtn: String,
    val videoId: String
)
