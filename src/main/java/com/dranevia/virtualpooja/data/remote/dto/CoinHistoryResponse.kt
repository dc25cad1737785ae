package com.dranevia.virtualpooja.data.remote.dto

import java.util.ArrayList

/**
 *Response Class
*/

data class CoinHistoryResponse(
    var tData: ArrayList<CoinTransaction>,
    val walletSummary: WalletSummary,
    var loadMore: Boolean? = true,
    var endIndex: Int? = null
)
