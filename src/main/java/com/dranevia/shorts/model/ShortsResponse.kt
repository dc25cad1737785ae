/*
 * Wraps a list of ShortsContent items with a string loadMore value and an integer endIndex.
 */
package com.dranevia.shorts.model

data class ShortsResponse(
    val list: List<ShortsContent>,
    val loadMore: String,
    val endIndex: Int
)
