/*
 * Room row for transaction_history, whose history text may be null.
 */
package com.dranevia.virtualpooja.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "transaction_history")
data class TransactionHistory(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "sno")
    val sno: Int=0,

    @ColumnInfo(name = "tHistory")
    val tHistory: String?
)
