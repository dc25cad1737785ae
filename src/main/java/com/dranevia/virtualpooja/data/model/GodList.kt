/*
 * Groups a god's id and title with its ordered list of AvatarItem records.
 */
package com.dranevia.virtualpooja.data.model

data class GodList(
    val godId: Int,
    val godTitle: String,
    val avatarList: List<AvatarItem>
)
