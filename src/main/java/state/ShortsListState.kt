package state

import com.dranevia.shorts.model.ShortsContent

/** The shorts feed's state: a page loading, a page of items loaded, or a failed load with its message. */
sealed class ShortsListState {
    object Loading : ShortsListState()

    data class Success(val items: List<ShortsContent>) : ShortsListState()

    data class Error(val message: String) : ShortsListState()
}
