/*
 * WorkManager job, built by Hilt, that uploads locally stored coin transactions on the IO
 * dispatcher. It reads all transaction rows and parses each row's tHistory JSON into a
 * TransactionItem. It uploads only when at least one row exists and the device is online. A
 * successful reply clears rows up to the highest sno read; an error reply retries; no rows or no
 * network fails; any thrown exception fails with error output data.
 */
package com.dranevia.virtualpooja.utils

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.WorkerParameters
import com.dranevia.utils.NetworkUtils
import com.dranevia.virtualpooja.data.remote.dto.TransactionItem
import com.dranevia.virtualpooja.data.repository.PoojaRepository
import com.google.gson.Gson
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@HiltWorker
class UpdateCoinWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val repository: PoojaRepository
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        return@withContext try {
            // ✅ Get all ready transactions from Room
            val list = repository.getTransactionHistory()
            // Rows with a null tHistory or JSON that Gson cannot parse are dropped from the upload
            // list.
            val updateList = list.mapNotNull { transactionEntity ->
                transactionEntity.tHistory?.let {
                    try {
                        Gson().fromJson(it, TransactionItem::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }
            }
            // The emptiness test is on the raw rows, not on the parsed list.
            if (list.isNotEmpty() && NetworkUtils.isOnline(applicationContext)) {
                val response = repository.sendCoinHistory(applicationContext, updateList)
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body?.isSuccess == true) {
                        // ✅ Remove updated transactions from local DB; rows stored since the read stay
                        repository.clearTransactionsUpTo(list.maxOf { it.sno })
                        return@withContext Result.success()
                    }
                }
                // An error status or a reply without isSuccess keeps the rows for another attempt
                Result.retry()
            } else {
                // No transactions to update or no internet
                Result.failure()
            }
        } catch (e: Exception) {
            // The output data carries the exception message under "error" and false under
            // "success".
            Result.failure(
                Data.Builder()
                    .putString("error", e.message)
                    .putBoolean("success", false)
                    .build()
            )
        }
    }
}
