/*
 * Pairs start and end as raw strings, with no format or ordering enforced here.
 */
package com.dranevia.virtualpooja.data.remote.dto

data class TimeRange(
    val start: String,
    val end: String
)
