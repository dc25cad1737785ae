package com.dranevia.virtualpooja.data.repository

import android.content.Context
import com.dranevia.utils.UserInfoProvider
import com.dranevia.virtualpooja.data.local.dao.VirtualPoojaDao
import com.dranevia.virtualpooja.data.remote.api.ApiService
import com.dranevia.virtualpooja.data.remote.dto.PoojaStatsRequest
import com.dranevia.virtualpooja.data.remote.dto.PoojaStatsResponse
import com.dranevia.virtualpooja.data.remote.dto.TransactionItem
import com.google.gson.Gson
import retrofit2.Response
import javax.inject.Inject

class PoojaStatsRepository @Inject constructor(private val apiService: ApiService) {

    // The highest sno sent by the last request; clearing stops there.
    private var lastSentSno = 0

    /**
     * The DAO is passed per call rather than injected, so the caller decides which DAO supplies
     * the history.
     */
    suspend fun getPoojaStatsData(ctx: Context, dao: VirtualPoojaDao): Response<PoojaStatsResponse> {

        // 1️⃣ Fetch transaction history from local DB
        val transactionHistoryList = dao.getAllTransactionHistory()
        lastSentSno = transactionHistoryList.maxOfOrNull { it.sno } ?: 0

        // Unparseable or null rows are skipped, so stats are requested with whatever history still
        // parses.
        val tltList = transactionHistoryList.mapNotNull {
            try {
                Gson().fromJson(it.tHistory, TransactionItem::class.java)
            } catch (e: Exception) {
                null
            }
        }

        val currentAppVersion = UserInfoProvider(ctx).getUserInfoJson()
        val appInfo = UserInfoProvider(ctx).getAppInfoJson()
        // 3️⃣ Prepare request object
        val request = PoojaStatsRequest(
            transactions = tltList,
            appDetails = appInfo,
            userDetails = currentAppVersion
        )

        // 4️⃣ Make API call
        return apiService.getPoojaStats(request)
    }

    /**
     * This clears the rows of the same table that the last call sent, so the next stats call sends
     * only rows stored since.
     */
    suspend fun clearAllTransactions(godDao: VirtualPoojaDao) {
        godDao.clearTransactionHistoryUpTo(lastSentSno)
    }
}
