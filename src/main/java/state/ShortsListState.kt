package state

import com.dranevia.shorts.model.ShortsContent

/** What ShortsViewModel tells the shorts screen: a page is loading, has arrived, or failed. */
sealed class ShortsListState {
    object Loading : ShortsListState()
    data class Success(val items: List<ShortsContent>) : ShortsListState()
    data class Error(val message: String) : ShortsListState()
}
