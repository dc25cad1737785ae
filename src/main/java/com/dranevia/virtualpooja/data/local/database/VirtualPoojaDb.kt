/*
 * Room database holding the three entity tables and exposing them through one DAO accessor.
 */
package com.dranevia.virtualpooja.data.local.database

import androidx.room.Database
import androidx.room.RoomDatabase

import com.dranevia.virtualpooja.data.local.dao.VirtualPoojaDao
import com.dranevia.virtualpooja.data.local.entity.GodDetails
import com.dranevia.virtualpooja.data.local.entity.GodList
import com.dranevia.virtualpooja.data.local.entity.TransactionHistory

/**
 * Raising version needs a migration or destructive fallback on the database builder, or Room fails
 * on open.
 */
@Database(entities = [GodList::class, GodDetails::class, TransactionHistory::class], version = 2, exportSchema = false)
abstract class VirtualPoojaDb : RoomDatabase() {
    abstract fun virtualPoojaDao(): VirtualPoojaDao
}
