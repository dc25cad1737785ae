package listener

/** Told by NotificationListAdapter whether the archive list has become empty. */
interface ArchiveEmptyListener {
    fun showEmptyState(isEmpty: Boolean)
}
