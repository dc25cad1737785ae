/*
 * Loads pages of shorts through ShortsLoader and publishes each outcome on shortsList as a
 * ShortsListState: Loading before each request, then Success or Error from the loader's callbacks.
 * The paging cursor and the more-available flag change only on a successful response, so after an
 * error the same offset is requested again.
 */
package com.dranevia.shorts.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dranevia.shorts.model.ShortsResponse
import kotlinx.coroutines.launch
import shorts.ShortsLoader
import state.ShortsListState

class ShortsViewModel : ViewModel() {
    private val repository = ShortsLoader()
    private val _shortsList = MutableLiveData<ShortsListState>()
    val shortsList: LiveData<ShortsListState> = _shortsList
    /**
     * Starts true so the first load is allowed; loadMoreShorts never reads it, so callers must
     * check canLoadMoreItems themselves.
     */
    private var isLoadMoreAvailable = true
    private var startIndex = 0

    companion object {
        private const val TAG = "ShortsViewModel"
    }

    fun canLoadMoreItems(): Boolean {
        return isLoadMoreAvailable
    }

    fun loadMoreShorts(context: Context, apiUrl: String) {
        // Posted before the coroutine starts so observers can show loading straight away.
        _shortsList.postValue(ShortsListState.Loading)
        viewModelScope.launch {
            repository.loadShorts(
                context,
                apiUrl,
                startIndex,
                ::onResponse,
                ::onError
            )
        }
    }

    private fun onResponse(shortsResponse: ShortsResponse) {
        val list = shortsResponse.list
        // For example, a response with endIndex 20 makes the next call ask the loader for items
        // from offset 20.
        startIndex = shortsResponse.endIndex
        // Only the exact string "Y" keeps paging enabled; any other value ends it.
        isLoadMoreAvailable = shortsResponse.loadMore == "Y"
        _shortsList.postValue(ShortsListState.Success(list))
    }

    private fun onError(errorMessage: String) {
        _shortsList.postValue(ShortsListState.Error(errorMessage))
    }
}
