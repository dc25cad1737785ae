/*
 * Reports whether a payment succeeded, with a URL that may be null.
 */
package com.dranevia.virtualpooja.data.remote.dto

data class VirtualPoojaPaymentDetails(
    val isSuccess: Boolean,
    val vpUrl: String?
)
