/*
 * Room row for the godDetails table: each row, keyed by a caller-supplied sno, ties an aId and cId
 * to a benefitList string.
 */
package com.dranevia.virtualpooja.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "godDetails")
data class GodDetails(
    @PrimaryKey(autoGenerate = false)
    @ColumnInfo(name = "sno")
    val sno: Int,

    @ColumnInfo(name = "aId")
    val godId : Int,

    @ColumnInfo(name = "cId")
    val cId: Int,

    @ColumnInfo(name = "benefitList")
    val benefitList: String,
)
