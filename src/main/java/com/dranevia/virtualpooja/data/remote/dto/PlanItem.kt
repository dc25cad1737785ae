/*
 * Describes one coin plan with its price and image; only isSelected is mutable, starting false.
 */
package com.dranevia.virtualpooja.data.remote.dto

import androidx.annotation.Keep

@Keep
data class PlanItem(
    val planId : Int,
    val coinCount : Int,
    val price : String,
    val isLocalRes: Boolean,
    val img : String,
    var isSelected: Boolean = false
)
