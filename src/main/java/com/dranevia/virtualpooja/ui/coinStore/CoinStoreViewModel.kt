/*
 * Loads coin plans from PoojaRepository and publishes the outcome through coinPlans as a
 * ResultWrapper. The states are EmptyResult while a request runs, ValueResult with the plan list
 * on success, and MessageResult with a text on failure. The first load starts from init, so
 * observers get a state as soon as the ViewModel exists, and calling loadCoinPlans repeats it.
 * choosePlan rewrites the held list so that only the matching plan is marked selected, and it does
 * nothing until a ValueResult is held. After a successful load, the plan already marked selected,
 * if any, is logged to analytics.
 */
package com.dranevia.virtualpooja.ui.coinStore

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dranevia.tamilcalendar.AnalyticsTracker
import com.dranevia.virtualpooja.data.remote.dto.PlanItem
import com.dranevia.virtualpooja.data.repository.PoojaRepository
import com.dranevia.virtualpooja.utils.ResultWrapper
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class CoinStoreViewModel @Inject constructor(
    private val repository: PoojaRepository,
    application: Application
) : AndroidViewModel(application) {

    private val _coinPlans = MutableLiveData<ResultWrapper>()

    val coinPlans: LiveData<ResultWrapper> get() = _coinPlans

    init {
        loadCoinPlans()
    }

    /**
     * Only the first selected plan is logged. Nothing is logged when no plan is selected or when
     * the price holds no number that can be parsed.
     */
    private fun trackProductViewed(updatedList: List<PlanItem>) {
        val selectedItem = updatedList.find { it.isSelected }
        selectedItem?.let {
            // Removes currency symbols and separators, so "₹1,299.50" becomes "1299.50" and then
            // 1299 after truncation.
            val priceString = it.price.replace(Regex("[^0-9.]"), "")
            // Prices may carry a decimal part, so parse as a decimal before truncating
            val priceAsInt = priceString.toDoubleOrNull()?.toInt() ?: return@let

            // The JSON is built by string template. pId is quoted as text while price stays a bare
            // number, for example "pId":"3" and "price":1299.
            AnalyticsTracker(getApplication<Application>().applicationContext).logVpProductViewed("""{"pId":"${it.planId}","pName":"OTC_VIRTUAL_POOJA","price":${priceAsInt},"currency":"INR","category":"OTC_VIRTUAL_POOJA"}""")
        }
    }

    /**
     * Each plan is copied with isSelected true only where planId matches, so the previous choice
     * is cleared, and an unknown id leaves every plan unselected. It uses value rather than
     * postValue, so it must be called on the main thread, and observers see the change at once.
     */
    fun choosePlan(planId: Int) {
        val currentResult = _coinPlans.value
        if (currentResult is ResultWrapper.ValueResult) {
            // Assumes the held ValueResult contains the plan list published by loadCoinPlans.
            val currentList = currentResult.value as List<PlanItem>
            val updatedList = currentList.map {
                it.copy(isSelected = it.planId == planId)
            }
            _coinPlans.value = ResultWrapper.ValueResult(updatedList)
        }
    }

    fun loadCoinPlans() {
        viewModelScope.launch {
            // Posted first so observers can show a loading state while the request runs.
            _coinPlans.postValue(ResultWrapper.EmptyResult())
            try {
                val response = repository.getCoinPlans(getApplication<Application>().applicationContext)
                if (response.isSuccessful) {
                    val body = response.body()
                    val planList = body?.planList
                    if (!planList.isNullOrEmpty()) {
                        val updatedList = planList.map {
                            it.copy()
                        }
                        _coinPlans.postValue(ResultWrapper.ValueResult(updatedList))
                        // Tracking reads the selection flags sent by the server, not any later
                        // choice made through choosePlan.
                        trackProductViewed(updatedList)
                    } else {
                        // A successful response with no body or no plans is reported as a message
                        // rather than as an empty list.
                        _coinPlans.value = ResultWrapper.MessageResult("Empty response body")
                    }
                } else {
                    _coinPlans.postValue(ResultWrapper.MessageResult(response.message()))
                }
            } catch (e: Exception) {
                // Any exception thrown while fetching, such as a network failure, becomes a
                // MessageResult, with fixed text when the exception has no message.
                _coinPlans.postValue(ResultWrapper.MessageResult(e.localizedMessage ?: "Unknown error"))
            }
        }
    }
}
