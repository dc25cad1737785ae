package com.dranevia.virtualpooja.data.remote.dto

import androidx.annotation.Keep

/**
 *Request Class
*/

/** POST **/
@Keep
data class CoinPlanRequest(val appDetails: String, val userDetails: String)
