/*
 * Declares six backend calls, each a suspending JSON POST whose body the Gson converter from
 * RetrofitInstance serializes. Because each returns Response, HTTP error codes arrive as
 * unsuccessful responses instead of exceptions, so callers must check them; network failures still
 * throw.
 */
package com.dranevia.virtualpooja.data.remote.api

import com.dranevia.virtualpooja.data.remote.dto.CoinHistoryRequest
import com.dranevia.virtualpooja.data.remote.dto.CoinHistoryResponse
import com.dranevia.virtualpooja.data.remote.dto.CoinPlanRequest
import com.dranevia.virtualpooja.data.remote.dto.CoinPlanResponse
import com.dranevia.virtualpooja.data.remote.dto.CoinUpdateRequest
import com.dranevia.virtualpooja.data.remote.dto.CoinUpdateResponse
import com.dranevia.virtualpooja.data.remote.dto.PoojaStatsRequest
import com.dranevia.virtualpooja.data.remote.dto.PoojaStatsResponse
import com.dranevia.virtualpooja.data.remote.dto.ProfileRequest
import com.dranevia.virtualpooja.data.remote.dto.ProfileResponse
import com.dranevia.virtualpooja.data.remote.dto.VirtualPoojaPaymentDetails
import com.dranevia.virtualpooja.data.remote.dto.VirtualPoojaPlanDetails

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiService {
    /**
     * A leading slash resolves the path against the host root and drops any path segment that the
     * base URL carries.
     */
    @POST("/plans")
    suspend fun getCoinPlans(
        @Body request: CoinPlanRequest
    ): Response<CoinPlanResponse>

    @POST("/transactionHistory")
    suspend fun getCoinTransactionHistory(
        @Body request: CoinHistoryRequest
    ): Response<CoinHistoryResponse>

    @POST("/statistics")
    suspend fun getPoojaStats(
        @Body request: PoojaStatsRequest
    ): Response<PoojaStatsResponse>

    /**
     * Posts the chosen plan details and gets payment details back.
     */
    @POST("/coinPurchase")
    suspend fun getPaymentDetails(
        @Body request: VirtualPoojaPlanDetails
    ): Response<VirtualPoojaPaymentDetails>

    @POST("/updateCoins")
    suspend fun sendCoinHistory(
        @Body request: CoinUpdateRequest
    ): Response<CoinUpdateResponse>

    @POST("/profile")
    suspend fun getUserProfile(
        @Body request: ProfileRequest
    ): Response<ProfileResponse>
}
