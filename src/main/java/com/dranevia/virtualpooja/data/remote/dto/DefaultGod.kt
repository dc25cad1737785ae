/*
 * Pairs a god id with an avatar id; either may be null.
 */
package com.dranevia.virtualpooja.data.remote.dto

data class DefaultGod(
    val godId: Int?,
    val avatarId: Int?
)
