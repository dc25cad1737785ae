package state

import app.model.Article

/** The paged notification list's state: fetch the page at startIndex of tabId, loading, a page loaded, or a failure. */
sealed class NotificationState2 {
    data class Loaded(val tabId: Int, val startIndex: Int) : NotificationState2()
    object Loading : NotificationState2()
    data class DataLoaded(val hasMore: String, val items: ArrayList<Article>) : NotificationState2()
    data class Failure(val message: String) : NotificationState2()
}
