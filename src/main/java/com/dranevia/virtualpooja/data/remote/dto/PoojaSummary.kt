/*
 * One mutable title and value pair, both nullable strings defaulting to null.
 */
package com.dranevia.virtualpooja.data.remote.dto

data class PoojaSummary(
    var title: String? = null,
    var value: String? = null
)
