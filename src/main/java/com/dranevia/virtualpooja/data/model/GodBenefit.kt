/*
 * Immutable value pairing an integer aID with one benefit text.
 */
package com.dranevia.virtualpooja.data.model

data class GodBenefit(
    val aID: Int,
    val benefit: String
)
