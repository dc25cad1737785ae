package com.dranevia.virtualpooja.data.remote.dto

import androidx.annotation.Keep

/**
 *Request Class
*/

@Keep
data class CoinHistoryRequest(
    val startIndex: String,
    val transactions: List<TransactionItem>,
    val appDetails: String,
    val userDetails: String
)
