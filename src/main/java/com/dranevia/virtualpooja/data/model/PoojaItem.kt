/*
 * Immutable item record; soundFileName defaults to null, so callers may leave it out.
 */
package com.dranevia.virtualpooja.data.model

data class PoojaItem(
    val id: Int,
    val name: String,
    val img: String,
    val isLocalRes: Boolean,
    val soundFileName: String? = null,
    val ben: String
)
