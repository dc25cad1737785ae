/*
 * Loads coin transaction history page by page through the repository and posts each outcome as a
 * ResultWrapper to coinHistoryState. startIndex and canLoadMore carry paging state between calls,
 * and each successful response supplies both values for the next call. isLoading rejects a new
 * request while one is running. After a successful page, stored transactions are cleared through
 * the DAO in a separate coroutine.
 */
package com.dranevia.virtualpooja.ui.coinHistory

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dranevia.virtualpooja.data.local.dao.VirtualPoojaDao
import com.dranevia.virtualpooja.data.local.preferences.SecureSharedPrefs
import com.dranevia.virtualpooja.data.repository.CoinHistoryRepository
import com.dranevia.virtualpooja.utils.ResultWrapper
import dagger.hilt.android.lifecycle.HiltViewModel
import jakarta.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class CoinHistoryViewModel @Inject constructor(
    private val coinHistoryRepo: CoinHistoryRepository,
    application: Application, private val dao: VirtualPoojaDao
) :
    AndroidViewModel(application) {

    private val _coinHistoryState = MutableLiveData<ResultWrapper>()
    private var startIndex: Int = 0
    private var canLoadMore = true
    @Volatile
    private var isLoading = false

    fun fetchCoinHistory() {
        // The method also returns when the current state is EmptyResult. Because postValue updates
        // on the main thread later, this check only sees that state once the value has been
        // dispatched.
        if (isLoading || !canLoadMore || _coinHistoryState.value is ResultWrapper.EmptyResult) return
        // This is set on the calling thread before the launch, so a second call made before the
        // coroutine starts is already rejected.
        isLoading = true

        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Posted before the request so observers see that a request is in flight.
                _coinHistoryState.postValue(ResultWrapper.EmptyResult())
                val res = coinHistoryRepo.getCoinHistoryData(
                    startIndex,
                    getApplication<Application>().applicationContext,
                    dao
                )
                val body = res.body()

                if (res.isSuccessful && body != null) {
                    _coinHistoryState.postValue(ResultWrapper.ValueResult(body))
                    // A missing endIndex or loadMore throws here. The catch block then posts a
                    // MessageResult after the ValueResult, and the paging state stays unchanged.
                    startIndex = body.endIndex!!
                    canLoadMore = body.loadMore!!
                    viewModelScope.launch(Dispatchers.IO) {
                        coinHistoryRepo.clearAllTransactions(dao)
                    }
                } else {
                    // With a Retrofit Response this is the HTTP status message, not an error body.
                    _coinHistoryState.postValue(ResultWrapper.MessageResult(res.message()))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _coinHistoryState.postValue(ResultWrapper.MessageResult(e.message.toString()))
            } finally {
                // Resetting in finally means a failed request does not block later calls.
                isLoading = false
            }
        }
    }

    fun getCurrentCoin(): Int {
        return SecureSharedPrefs.getCoins(
            getApplication<Application>().applicationContext
        )
    }

    val coinHistoryState: LiveData<ResultWrapper>
        get() = _coinHistoryState

    fun loadMoreHistory() {
        fetchCoinHistory()
    }
}
