package app.video

/** The screen hosting VideoListFragment: plays the tapped video. */
interface OnVideoClickListener {
    fun onVideoClick(videoId: String)
}
