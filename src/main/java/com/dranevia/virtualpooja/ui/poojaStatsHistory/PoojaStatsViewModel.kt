/*
 * Fetches pooja statistics through the repository on a background coroutine and publishes the
 * outcome as a ResultWrapper in poojaStatsState for the screen to observe. EmptyResult means a
 * fetch is running, ValueResult carries the response body, and MessageResult carries an error
 * message. After a successful fetch, the stored transactions are cleared in a separate coroutine.
 */
package com.dranevia.virtualpooja.ui.poojaStatsHistory

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dranevia.virtualpooja.data.local.dao.VirtualPoojaDao
import com.dranevia.virtualpooja.data.local.preferences.SecureSharedPrefs
import com.dranevia.virtualpooja.data.remote.dto.PoojaStatsResponse
import com.dranevia.virtualpooja.data.repository.PoojaStatsRepository
import com.dranevia.virtualpooja.utils.ResultWrapper
import dagger.hilt.android.lifecycle.HiltViewModel
import jakarta.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@HiltViewModel
class PoojaStatsViewModel @Inject constructor(
    private  val poojaStatsRepo: PoojaStatsRepository,
    application: Application,
    private val dao: VirtualPoojaDao,
):AndroidViewModel(application){
    /**
     * Read from secure preferences on every access, so it reflects the latest stored balance
     * rather than a cached value.
     */
    val currentCoin:Int
        get() = SecureSharedPrefs.getCoins(getApplication<Application>().applicationContext)
    private val _poojaStatsState = MutableLiveData<ResultWrapper>()
    val poojaStatsState:LiveData<ResultWrapper>
        get() = _poojaStatsState

    fun loadInitialPoojaStats()
    {
        try{
            // A request is already in progress
            if(_poojaStatsState.value is ResultWrapper.EmptyResult){
                return
            }

            // Set first, synchronously on the calling thread, so that later calls hit the guard above.
            _poojaStatsState.value = ResultWrapper.EmptyResult()

            // Runs the repository call off the main thread, so results are sent with postValue
            // instead of being assigned to value.
            viewModelScope.launch(Dispatchers.IO) {
                try{
                    val response = poojaStatsRepo.getPoojaStatsData(getApplication<Application>().applicationContext,dao)
                    val data: PoojaStatsResponse? = response.body()
                    // Success needs both an HTTP success and a non-null body. A successful
                    // response with no body goes to the else branch and reports the status
                    // message.
                    if (response.isSuccessful && data != null ) {
                        _poojaStatsState.postValue(ResultWrapper.ValueResult(data))
                        // Clearing starts only after the data has been posted. It runs as its own
                        // coroutine, so this block does not wait for it and its exceptions are not
                        // caught here.
                        viewModelScope.launch(Dispatchers.IO){
                            poojaStatsRepo.clearAllTransactions(dao)
                        }
                    } else {
                        val errorBody = response.message()
                        _poojaStatsState.postValue(ResultWrapper.MessageResult(errorBody))
                    }
                }
                catch (e:Exception){
                    e.printStackTrace()
                    _poojaStatsState.postValue(ResultWrapper.MessageResult(e.message.toString()))
                }
            }
        }
        catch (e:Exception){
            e.printStackTrace()
            _poojaStatsState.postValue(ResultWrapper.MessageResult(e.message.toString()))
        }
    }
}
