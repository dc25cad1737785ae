/*
 * One list entry: a view type plus an optional video id, image and title.
 */
package app.video

data class VideoItem(
    val viewType: String,
    val vid: String? = null,
    val img: String? = null,
    val title: String? = null
)
