package listener

/** Taps on an article card and on one of its tags, reported by NotificationListAdapter. */
interface TagClickListener {
    fun onItemClick(position: Int)
    fun onTagClick(tagsId: Int, tagsName: String)
}
