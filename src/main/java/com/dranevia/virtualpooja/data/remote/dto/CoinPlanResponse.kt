package com.dranevia.virtualpooja.data.remote.dto

import androidx.annotation.Keep

/**
 *Response Class
 */

@Keep
data class CoinPlanResponse(
    var selectPlanId: Int,
    val planList: List<PlanItem>
)
