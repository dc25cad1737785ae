package com.dranevia.virtualpooja.data.repository

import android.content.Context
import com.dranevia.utils.UserInfoProvider
import com.dranevia.virtualpooja.data.local.dao.VirtualPoojaDao
import com.dranevia.virtualpooja.data.remote.api.ApiService
import com.dranevia.virtualpooja.data.remote.dto.CoinHistoryRequest
import com.dranevia.virtualpooja.data.remote.dto.CoinHistoryResponse
import com.dranevia.virtualpooja.data.remote.dto.TransactionItem
import com.google.gson.Gson
import retrofit2.Response
import javax.inject.Inject

class CoinHistoryRepository @Inject constructor(private val apiService: ApiService) {

    // The highest sno sent by the last request; clearing stops there.
    private var lastSentSno = 0

    suspend fun getCoinHistoryData(
        startIndex: Int,
        ctx: Context,
        dao: VirtualPoojaDao
    ): Response<CoinHistoryResponse> {

        // 1️⃣ Fetch transaction history from local DB
        val transactionHistoryList = dao.getAllTransactionHistory()
        lastSentSno = transactionHistoryList.maxOfOrNull { it.sno } ?: 0

        // Rows whose stored JSON fails to parse, or is null, are dropped, so one bad row never
        // fails the whole request.
        val tltList = transactionHistoryList.mapNotNull {
            try {
                Gson().fromJson(it.tHistory, TransactionItem::class.java)
            } catch (e: Exception) {
                null
            }
        }

        // startIndex is sent as its decimal string in transactionId, for example 20 becomes "20".
        val transactionId = "$startIndex"
        val currentAppVersion = UserInfoProvider(ctx).getUserInfoJson()
        val appInfo = UserInfoProvider(ctx).getAppInfoJson()
        // 3️⃣ Prepare request object
        val request = CoinHistoryRequest(
            startIndex = transactionId,
            transactions = tltList,
            appDetails = appInfo,
            userDetails = currentAppVersion
        )

        // 4️⃣ Make API call
        return apiService.getCoinTransactionHistory(request)
    }

    /**
     * Clears the transaction history records that the last request sent from local DB; rows
     * stored since it read them have a higher sno and stay.
     */
    suspend fun clearAllTransactions(godDao: VirtualPoojaDao) {
        // tlt is rebuilt from this table on every call, so once it is cleared later requests carry
        // only rows stored after it.
        godDao.clearTransactionHistoryUpTo(lastSentSno)
    }
}
