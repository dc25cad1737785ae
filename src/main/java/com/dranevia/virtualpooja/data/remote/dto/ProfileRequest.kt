/*
 * Has the same fields as the stats request: transactions plus app and user detail strings.
 */
package com.dranevia.virtualpooja.data.remote.dto

import androidx.annotation.Keep

@Keep
data class ProfileRequest(
    val transactions: List<TransactionItem>,
    val appDetails: String,
    val userDetails: String
)
