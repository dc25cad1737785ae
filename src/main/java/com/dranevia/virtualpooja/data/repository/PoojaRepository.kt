/*
 * Builds requests for the backend and reads and writes local pooja data through the injected
 * ApiService and VirtualPoojaDao. Every request bundle gets app-details and user-details JSON from
 * UserInfoProvider, and the profile request also carries the locally stored transaction rows, each
 * parsed from its tHistory JSON. Transactions are stored as raw JSON strings and stay in the table
 * until one of the two clear methods removes them. To clear only rows that were actually sent, a
 * caller reads rows with getTransactionHistory, sends them, and then passes the highest sno it
 * read to clearTransactionsUpTo.
 */
package com.dranevia.virtualpooja.data.repository

import android.content.Context
import com.dranevia.utils.UserInfoProvider
import com.dranevia.virtualpooja.data.local.dao.VirtualPoojaDao
import com.dranevia.virtualpooja.data.local.entity.GodDetails
import com.dranevia.virtualpooja.data.local.entity.GodList
import com.dranevia.virtualpooja.data.local.entity.TransactionHistory
import com.dranevia.virtualpooja.data.model.GodBenefit
import com.dranevia.virtualpooja.data.remote.api.ApiService
import com.dranevia.virtualpooja.data.remote.dto.CoinPlanRequest
import com.dranevia.virtualpooja.data.remote.dto.CoinPlanResponse
import com.dranevia.virtualpooja.data.remote.dto.CoinUpdateRequest
import com.dranevia.virtualpooja.data.remote.dto.CoinUpdateResponse
import com.dranevia.virtualpooja.data.remote.dto.ProfileRequest
import com.dranevia.virtualpooja.data.remote.dto.ProfileResponse
import com.dranevia.virtualpooja.data.remote.dto.TransactionItem
import com.dranevia.virtualpooja.data.remote.dto.VirtualPoojaPaymentDetails
import com.dranevia.virtualpooja.data.remote.dto.VirtualPoojaPlanDetails
import com.google.gson.Gson
import retrofit2.Response
import javax.inject.Inject

class PoojaRepository @Inject constructor(private val apiService: ApiService,
                                          private val godDao: VirtualPoojaDao) {

    /**
     * The rows read here are never deleted by this method, so calling it again resends them until
     * a caller clears the table.
     */
    suspend fun getUserProfile(ctx: Context): Response<ProfileResponse> {

        // 1️⃣ Fetch transaction history from local DB
        val transactionHistoryList = godDao.getAllTransactionHistory()

        // A row whose JSON fails to parse is dropped rather than failing the request. For example,
        // three stored rows with one malformed row send two transactions.
        val tltList = transactionHistoryList.mapNotNull {
            try {
                Gson().fromJson(it.tHistory, TransactionItem::class.java)
            } catch (e: Exception) {
                null
            }
        }
        // App details and user details come from two separate UserInfoProvider instances built on
        // the same context and fill separate request fields.
        val appInfo = UserInfoProvider(ctx).getAppInfoJson()
        val currentUserProfile = UserInfoProvider(ctx).getUserInfoJson()

        // 3️⃣ Prepare request object
        val request = ProfileRequest(
            transactions = tltList,
            appDetails = appInfo,
            userDetails = currentUserProfile
        )

        // 4️⃣ Make API call
        return apiService.getUserProfile(request)
    }

    suspend fun getCoinPlans(ctx: Context): Response<CoinPlanResponse> {
        val currentUserProfile = UserInfoProvider(ctx).getUserInfoJson()
        val appInfo = UserInfoProvider(ctx).getAppInfoJson()

        val request = CoinPlanRequest(
            appDetails = appInfo,
            userDetails = currentUserProfile
        )
        return apiService.getCoinPlans(request)
    }

    suspend fun getPaymentDetails(ctx: Context, planId: Int): Response<VirtualPoojaPaymentDetails> {

        val currentAppVersion = UserInfoProvider(ctx).getUserInfoJson()
        val appInfo = UserInfoProvider(ctx).getAppInfoJson()

        val request = VirtualPoojaPlanDetails(appDetails = appInfo,
            userDetails = currentAppVersion, planId = planId)
        return apiService.getPaymentDetails(request)
    }

    /**
     * The whole asset is read into memory, and use closes the reader even if reading throws. A
     * missing asset file raises an exception to the caller.
     */
    fun getJsonFromAssets(context: Context, fileName: String): String {
        return context.assets.open(fileName).bufferedReader().use { it.readText() }
    }

    // Fetch GodDetails for the given avatar from local DB
    fun godDetails(aId: Int): List<GodDetails> =
        godDao.getGodDetails(aId)

    // Fetch GodList from local DB
    suspend fun godList(): List<GodList> =
        godDao.getDeityInfo()


    suspend fun storeTransaction(transactionHistory: String) {
        godDao.storeTransaction(TransactionHistory(0, transactionHistory))
    }

    /**
     * Fetches the list of transaction history
     */
    suspend fun getTransactionHistory(): List<TransactionHistory> {
        return godDao.getAllTransactionHistory()
    }

    /**
     * Sends coin history to the backend.
     */
    suspend fun sendCoinHistory(ctx: Context, transactionList: List<TransactionItem>?): Response<CoinUpdateResponse> {
        val currentAppVersion = UserInfoProvider(ctx).getUserInfoJson()
        val appInfo = UserInfoProvider(ctx).getAppInfoJson()

        // A null list is sent as an empty list, so the request always carries a transactions
        // value.
        val safeList = transactionList ?: emptyList()

        val request = CoinUpdateRequest(transactions = safeList, appDetails = appInfo, userDetails = currentAppVersion)
        return apiService.sendCoinHistory(request)
    }

    suspend fun getGodBenefit(avatarId: Int): GodBenefit? {
        return godDao.getGodBenefit(avatarId)
    }

    /**
     * Clears all transaction history records from local DB
     */
    suspend fun clearAllTransactions() {
        // This removes every row, including any stored after the caller last read the table.
        // clearTransactionsUpTo keeps those rows.
        godDao.clearAllTransactionHistory()
    }

    /**
     * Clears the rows up to lastSno; sno only grows, so rows stored after they were read stay.
     */
    suspend fun clearTransactionsUpTo(lastSno: Int) {
        godDao.clearTransactionHistoryUpTo(lastSno)
    }


}
