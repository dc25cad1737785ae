/*
 * Handles the on-device bookkeeping after a coin purchase and looks up payment details for an
 * order. paymentLiveData starts as a ValueResult holding VirtualPoojaPaymentDetails(false, "") so
 * observers have a value at once. getPaymentDetails then moves it through EmptyResult to either a
 * ValueResult or a MessageResult. storePaymentStatus runs three steps in order: it adds coins in
 * SecureSharedPrefs, saves a "credited" transaction record through VirtualPoojaDao, and enqueues
 * UpdateCoinWorker when the device is online. Earlier steps are not undone when a later one fails.
 */
package com.dranevia.virtualpooja.ui.coinsPayment

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.dranevia.utils.NetworkUtils
import com.dranevia.utils.UserInfoProvider
import com.dranevia.virtualpooja.data.local.dao.VirtualPoojaDao
import com.dranevia.virtualpooja.data.local.entity.TransactionHistory
import com.dranevia.virtualpooja.data.local.preferences.SecureSharedPrefs
import com.dranevia.virtualpooja.data.remote.dto.PaymentInfo
import com.dranevia.virtualpooja.data.remote.dto.TransactionItem
import com.dranevia.virtualpooja.data.remote.dto.VirtualPoojaPaymentDetails
import com.dranevia.virtualpooja.data.repository.PoojaRepository
import com.dranevia.virtualpooja.utils.ResultWrapper
import com.dranevia.virtualpooja.utils.UpdateCoinWorker
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import jakarta.inject.Inject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class VirtualPoojaPaymentViewModel @Inject constructor(
    private val repository: PoojaRepository,
    private val dao: VirtualPoojaDao,
    application: Application
) : AndroidViewModel(application) {
    private val _paymentLiveData = MutableLiveData<ResultWrapper>(ResultWrapper.ValueResult(
        VirtualPoojaPaymentDetails(
            false,
            ""
        )
    ))

    val paymentLiveData: LiveData<ResultWrapper> = _paymentLiveData
    private val gson = Gson()

    /**
     * Gives the full English month name, a two-digit day and a four-digit year, using the device's
     * default time zone.
     */
    private fun getCurrentFormattedDate(): String {
        val currentDate = Date()
        val format = SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH)
        return format.format(currentDate)
    }

    /**
     * paymentData must be JSON that Gson can map onto PaymentInfo, and malformed JSON throws here.
     * The parsed info is stored inside a TransactionItem that is serialized back to JSON and saved
     * as a TransactionHistory row.
     */
    private suspend fun storeTransaction(paymentData: String , planId:Int) {
        val paymentInfo = gson.fromJson(paymentData, PaymentInfo::class.java)

        val transactionDateString = getCurrentFormattedDate()
        val userPhone= UserInfoProvider(getApplication<Application>().applicationContext).userPhone
        // Built positionally: the "credited" type, today's date, the parsed payment info, the plan
        // id and the user's phone. Every other field is null.
        val transactionItem = TransactionItem(
            "credited",
            null,
            null,
            transactionDateString,
            null,
            null,
            paymentInfo,
            planId,
            null,
            null,
            userPhone
        )

        val transactionJson = gson.toJson(transactionItem)

        val history = TransactionHistory(
            0,
            transactionJson
        )
        dao.storeTransaction(history)
    }


    /**
     * Updates the coin balance in SecureSharedPrefs synchronously on the caller's thread.
     */
    fun addCoins(coinCount: Int) {
        SecureSharedPrefs.addCoins(getApplication<Application>().applicationContext, coinCount)
    }

    fun getPaymentDetails(orderId:Int){
        viewModelScope.launch {
            _paymentLiveData.postValue(ResultWrapper.EmptyResult())
            try {
                val response = repository.getPaymentDetails(getApplication<Application>().applicationContext, orderId)
                if (response.isSuccessful) {
                    // A missing body falls back to the same default as the initial value, so an
                    // HTTP success always yields a ValueResult.
                    _paymentLiveData.postValue(ResultWrapper.ValueResult(response.body() ?: VirtualPoojaPaymentDetails(false, "")))
                } else {
                    _paymentLiveData.postValue(ResultWrapper.MessageResult(response.message()))
                }
            } catch (e: Exception) {
                _paymentLiveData.postValue(ResultWrapper.MessageResult(e.localizedMessage ?: "Unknown error"))
            }
        }
    }

    /**
     * The network check and the enqueue run on the IO dispatcher. When the device is offline,
     * nothing is enqueued and no retry is scheduled here. The request carries no constraints and
     * no input data.
     */
    fun sendDataToServer() {
        viewModelScope.launch(Dispatchers.IO) {
            if (NetworkUtils.isOnline(getApplication<Application>().applicationContext) ) {
                val workRequest = OneTimeWorkRequest.Builder(UpdateCoinWorker::class.java)
                    .build()
                WorkManager.getInstance(getApplication<Application>().applicationContext).enqueue(workRequest)
            }
        }
    }

    /**
     * The upload is scheduled only after both local writes succeed. An exception from adding coins
     * or storing the transaction is printed and skips the remaining steps, and coins already added
     * stay added.
     */
    suspend fun storePaymentStatus(coinCount: Int, planId:Int ,paymentStatus: String) {
        try {
            addCoins(coinCount)
            storeTransaction(paymentStatus, planId)
            sendDataToServer()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
