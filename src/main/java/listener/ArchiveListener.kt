package listener

import app.model.NotificationListModel

/** Receives one page of archived articles read from the local database. */
fun interface ArchiveListener {
    fun onLoaded(notificationList: NotificationListModel)
}
