package listener

import app.model.NotificationListModel

/** Receives one page of the notification list from the server, or the error message. */
interface NotificationListListener {
    fun onSuccess(notificationList: NotificationListModel)
    fun onError(message: String)
}
