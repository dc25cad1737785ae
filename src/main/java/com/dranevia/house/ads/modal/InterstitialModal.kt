/*
 * Data for one interstitial: image URLs, two colour strings, an action, a type and two flags.
 */
package com.dranevia.house.ads.modal

data class InterstitialModal(
    val app_bg_img_url: String,
    val app_img_url: String,
    val app_top_color: String,
    val app_bottom_color: String,
    val action: String,
    val app_adType: String,
    val bottomBar: Boolean,
    val backPress: Boolean,
)
