/*
 * Pairs a plan id with app and user detail strings, kept from shrinking.
 */
package com.dranevia.virtualpooja.data.remote.dto

import androidx.annotation.Keep

@Keep
data class VirtualPoojaPlanDetails(
    val appDetails: String,
    val userDetails: String,
    val planId: Int
)
