/*
 * Immutable avatar record, with equals, hashCode and copy generated from all five fields.
 */
package com.dranevia.virtualpooja.data.model

data class AvatarItem(
    val id: Int,
    val name: String,
    val img: String,
    val isLocalRes: Boolean,
    val requiresCoin: Boolean
)
