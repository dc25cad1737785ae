/*
 * Holds one summary line: a title string paired with an integer value.
 */
package com.dranevia.virtualpooja.data.remote.dto

data class WalletSummary(
    val title: String,
    val value: Int
)
