/*
 * Records a pooja spend and reads the last selected avatar and god from shared preferences.
 * storeSpendDetails reads the cost from secure preferences, builds a "spent" TransactionItem with
 * today's date, a generated ID and the user's phone, and passes it as Gson JSON to the repository.
 * It then enqueues a coin-update worker, but only when the device is online. It is a suspend
 * function, so callers must run it in a coroutine.
 */
package com.dranevia.virtualpooja.ui.godListing

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.dranevia.utils.NetworkUtils
import com.dranevia.utils.UserInfoProvider
import com.dranevia.virtualpooja.data.local.preferences.SecureSharedPrefs
import com.dranevia.virtualpooja.data.local.preferences.SharedPrefHelper
import com.dranevia.virtualpooja.data.remote.dto.TransactionItem
import com.dranevia.virtualpooja.data.repository.PoojaRepository
import com.dranevia.virtualpooja.utils.UpdateCoinWorker
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import jakarta.inject.Inject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@HiltViewModel
class GodListingViewModel @Inject constructor(
    private val repository: PoojaRepository,
    application: Application
) : AndroidViewModel(application) {

    private var sharedPrefHelper = SharedPrefHelper(getApplication<Application>().applicationContext)

    /**
     * Generates a transaction ID from the current date, the current time and a random number.
     *
     * @return A string representing the transaction ID.
     */

    private fun generateTransactionId(): String {
        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        // The ID joins the yyyyMMdd date, this millisecond timestamp and the random part with
        // hyphens.
        val uniqueNumber = System.currentTimeMillis()  // Get current timestamp
        // The range is inclusive at both ends, so the random part always has exactly four digits.
        val randomPart = (1000..9999).random()  // Random 4-digit number
        val date = dateFormat.format(Date())
        return "$date-$uniqueNumber-$randomPart"
    }

    private fun getCurrentFormattedDate(): String {
        val date = Date()
        // Locale.ENGLISH keeps the month name in English whatever the device language, giving a
        // full month name, a two-digit day and a four-digit year.
        val formatter = SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH)
        return formatter.format(date)
    }

    fun getLastSelectedAvatarId(): Int = sharedPrefHelper.avatarId

    fun getLastSelectedGodId(): Int = sharedPrefHelper.godId

    fun isAlreadySelectedAvatar(avatarId: Int): Boolean {
        val lastSelectedAvatar = getLastSelectedAvatarId()
        if (lastSelectedAvatar == avatarId) {
            return true
        } else return false
    }

    /**
     * selectedAvatarId may be null and is stored as given. The returned value is the cost that was
     * read, whether or not a worker is enqueued.
     */
    suspend fun storeSpendDetails(godId: Int, selectedAvatarId: Int?): Int {
        val cost = SecureSharedPrefs
            .getPoojaCost(getApplication<Application>().applicationContext)

        val currentDate = getCurrentFormattedDate()
        val transactionId = generateTransactionId()
        val phone = UserInfoProvider(getApplication<Application>().applicationContext).getUserPhone()

        // Create the spend transaction item
        val transactionItem = TransactionItem(
            "spent",
            selectedAvatarId,
            godId,
            currentDate,
            cost,
            transactionId,
            null,
            null,
            null,
            null,
            phone
        )
        // Convert TransactionItem object to JSON string
        val postData = Gson().toJson(transactionItem)
        // The transaction is stored before the network check, so it is recorded even when offline.
        repository.storeTransaction(postData)

        // Check if the device is online
        val context = getApplication<Application>().applicationContext
        // When offline, this method enqueues no worker.
        if (NetworkUtils.isOnline(context)) {
            // Enqueue worker to update coins
            val updateCoinWorkRequest = OneTimeWorkRequest.Builder(UpdateCoinWorker::class.java).build()
            WorkManager.getInstance(context).enqueue(updateCoinWorkRequest)
        }

        return cost
    }
}
