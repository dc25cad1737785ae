package com.dranevia.virtualpooja.data.remote.dto

// --- API Response ---
data class ProfileResponse(
    val isMaintenance: Boolean,
    val isProfileBlock: Boolean,
    val showChanting: Boolean,
    val defaultGod: DefaultGod,
    val isDataStored: Boolean,
    val coinReward: CoinReward,
    val currentCoin: Int,
    val poojaCost: Int,
    val eventName: String?,
    val eventId: String?,
    val poojaTimings: List<TimeRange>
)
