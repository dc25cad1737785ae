package app.video

/**
 * Implemented by the activity hosting VideoListFragment; a tapped video's id comes here.
 */
interface OnVideoClickListener {
    fun onVideoClick(videoId: String)
}
