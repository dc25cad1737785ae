/*
 * Groups three string fields for a request; startIndex is kept as text, not a number.
 */
package com.dranevia.shorts.model

data class ShortsRequest(
    val appDetails: String,
    val userDetails: String,
    val startIndex: String
)
