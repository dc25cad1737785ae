/*
 * Wraps a single MediaPlayer that plays raw audio resources, reporting start, pause, resume,
 * completion and errors through optional callbacks. play discards the previous player and prepares
 * a new one asynchronously, unless the same resource is already playing. Playback begins in the
 * prepared callback, which also sets hasStarted so resume can later restart it. Completion, errors
 * and stopAndRelease release the player and clear the current resource id and started flag.
 */
package com.dranevia.virtualpooja.utils

import android.content.Context
import android.media.MediaPlayer
import androidx.core.net.toUri

class AudioPlayerManager(private val context: Context) {

    private var mediaPlayer: MediaPlayer? = null
    private var currentPlayingResId: Int? = null
    private var hasStarted = false  // set once playback has started; resume() relies on it

    // Callback listeners
    var onPlaybackStarted: (() -> Unit)? = null
    var onPlaybackCompleted: (() -> Unit)? = null
    var onPlaybackError: ((String) -> Unit)? = null
    var onPlaybackPaused: (() -> Unit)? = null
    var onPlaybackResumed: (() -> Unit)? = null

    /**
     * Play using raw resource ID
     */
    fun play(resId: Int)
    {
        // Repeating the same id while it plays is a no-op; the same id while still preparing or
        // paused restarts it from the beginning.
        if (currentPlayingResId == resId && mediaPlayer?.isPlaying == true)
            return

        stopAndRelease()
        currentPlayingResId = resId

        val mp = MediaPlayer()

        try {
            // The android.resource scheme with package and id lets setDataSource load a raw
            // resource by its numeric id.
            val uri = "android.resource://${context.packageName}/$resId".toUri()
            mp.setDataSource(context, uri)

            mp.setOnPreparedListener {
                it.start()
                hasStarted = true
                onPlaybackStarted?.invoke()
            }

            mp.setOnCompletionListener {
                currentPlayingResId = null
                hasStarted = false
                onPlaybackCompleted?.invoke()
                stopAndRelease()
            }

            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            mp.setOnErrorListener { _, what, extra ->
                val msg = "Error playing audio (what: $what, extra: $extra)"
                currentPlayingResId = null
                hasStarted = false
                onPlaybackError?.invoke(msg)
                stopAndRelease()
                true
            }

            // Preparation does not block the caller; start and onPlaybackStarted come later from
            // the prepared listener.
            mp.prepareAsync()

        } catch (e: Exception) {
            onPlaybackError?.invoke("Failed to prepare song: ${e.message}")
            stopAndRelease()
        }

        mediaPlayer = mp
    }

    /** Pause only if currently playing */
    fun pause() {
        try {
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.pause()
                onPlaybackPaused?.invoke()
            }
        } catch (_: Exception) {}
    }

    /** Resume only if paused previously */
    fun resume() {
        try {
            // hasStarted keeps resume from calling start on a player that is still preparing; only
            // one that was started and then paused is restarted.
            if (mediaPlayer?.isPlaying == false && hasStarted) {
                mediaPlayer?.start()
                onPlaybackResumed?.invoke()
            }
        } catch (_: Exception) {}
    }

    /** Stops and releases the player and resets the playback state */
    fun stopAndRelease() {
        try {
            mediaPlayer?.apply {
                // stop throws IllegalStateException when the player was never prepared; catching
                // it here lets release still run.
                try { stop() } catch (_: IllegalStateException) {}
                release()
            }
        } catch (_: Exception) {
        } finally {
            // Runs even if release throws, so the fields never keep pointing at a released player.
            mediaPlayer = null
            currentPlayingResId = null
            hasStarted = false
        }
    }

    /** True while the player is playing */
    fun isPlaying(): Boolean {
        return mediaPlayer?.isPlaying == true
    }

    /** Get currently playing resource ID */
    fun getCurrentPlayingResId(): Int? {
        return currentPlayingResId
    }
}
