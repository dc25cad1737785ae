/*
 * Room row for the godList table, pairing a caller-supplied sno key with an avatarList string that
 * getDeityInfo reads back.
 */
package com.dranevia.virtualpooja.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "godList")
data class GodList
    (
    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = "sno")
    val sno: Int,

    @ColumnInfo(name = "avatarList")
    val avatarList: String,
)
