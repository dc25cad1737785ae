package state

import app.model.Article

/** The archive list's state: reset, waiting for a page, a page loaded, or one row removed. */
sealed class NotificationState {
    object ResetState : NotificationState()
    object EmptyState : NotificationState()
    data class LoadedState(val items: ArrayList<Article>) : NotificationState()
    data class RemovedState(val article: Article) : NotificationState()
}
