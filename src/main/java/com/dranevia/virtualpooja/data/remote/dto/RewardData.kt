/*
 * Describes one reward by integer id, a claimable flag and an integer coin count.
 */
package com.dranevia.virtualpooja.data.remote.dto

data class RewardData(
    val rewardId: Int,
    val canClaim: Boolean,
    val coinsAwarded: Int
)
