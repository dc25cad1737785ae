package state

import app.model.NotifyCategoryModel

/** The category tabs' state: fetch (the first state, and again on retry), loading, the categories loaded, or a failure. */
sealed class NotificationViewState {
    object Fetch : NotificationViewState()
    object Loading : NotificationViewState()

    /** categoryList holds the NotifyCategoryModel rows the repository parsed. */
    class Loaded(categoryList: ArrayList<*>) : NotificationViewState() {
        @Suppress("UNCHECKED_CAST")
        val categories = categoryList as ArrayList<NotifyCategoryModel>
    }

    data class Failure(val message: String) : NotificationViewState()
}
