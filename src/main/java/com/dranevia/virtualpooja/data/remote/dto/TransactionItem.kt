/*
 * One remote transaction record: only type and date are non-null, and @Keep protects it from code
 * shrinking.
 */
package com.dranevia.virtualpooja.data.remote.dto

import androidx.annotation.Keep

@Keep
data class TransactionItem(
    val type: String,
    val avatarId: Int?,
    val godId: Int?,
    val date: String,
    val coinCount: Int?,
    val transactionId: String?,
    val paymentInfo: PaymentInfo?,
    val planId: Int?,
    val isClaim: Boolean?,
    val rewardId: Int?,
    val phone: String?
)
