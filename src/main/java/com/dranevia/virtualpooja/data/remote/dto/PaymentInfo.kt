/*
 * Holds Razorpay order, payment and signature strings, all required and non-null.
 */
package com.dranevia.virtualpooja.data.remote.dto

import androidx.annotation.Keep

@Keep
data class PaymentInfo(
    val razorpay_order_id: String,
    val razorpay_payment_id: String,
    val razorpay_signature: String
)
