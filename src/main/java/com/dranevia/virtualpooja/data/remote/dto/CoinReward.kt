/*
 * Holds the reward data for login and for event side by side.
 */
package com.dranevia.virtualpooja.data.remote.dto

data class CoinReward(
    val login: RewardData,
    val event: RewardData
)
