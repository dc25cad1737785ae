/*
 * Room data-access interface over the godList, godDetails and transaction_history tables; deity
 * queries only read, while history queries insert, list and delete rows.
 */
package com.dranevia.virtualpooja.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.dranevia.virtualpooja.data.local.entity.GodDetails
import com.dranevia.virtualpooja.data.local.entity.GodList
import com.dranevia.virtualpooja.data.local.entity.TransactionHistory
import com.dranevia.virtualpooja.data.model.GodBenefit

@Dao
interface VirtualPoojaDao {
    @Query("SELECT * FROM godList")
    suspend fun getDeityInfo(): List<GodList>

    /**
     * Not suspend, so it runs on the calling thread and returns every row whose aId matches.
     */
    @Query("SELECT * FROM godDetails WHERE aId = :godId")
    fun getGodDetails(godId: Int): List<GodDetails>

    /**
     * Aliases rename the columns to fill GodBenefit, and only a row with cId 1 counts.
     */
    @Query("SELECT aId AS aID, benefitList AS benefit FROM godDetails WHERE aId = :avatarId AND cId = 1")
    suspend fun getGodBenefit(avatarId: Int): GodBenefit


    @Insert
    suspend fun storeTransaction(transactionHistory: TransactionHistory)

    @Query("SELECT * FROM transaction_history")
    suspend fun getAllTransactionHistory(): List<TransactionHistory>

    @Query("DELETE FROM transaction_history")
    suspend fun clearAllTransactionHistory()

    /**
     * Inclusive bound: lastSno 5 deletes rows with sno 1 through 5 and keeps later rows.
     */
    @Query("DELETE FROM transaction_history WHERE sno <= :lastSno")
    suspend fun clearTransactionHistoryUpTo(lastSno: Int)
}
