package audio

import android.content.Context
import android.media.MediaPlayer

/**
 * The mala counter's players: one looping chant track (play/pause/resume/stop/release) and a
 * short alert sound played over it.
 */
class AudioPlayerControl(private val context: Context) {

    private var player: MediaPlayer? = null
    private var alertPlayer: MediaPlayer? = null

    /** Starts the raw track from the beginning, looping; a track already loaded is released first. */
    fun play(resId: Int) {
        release()
        player = MediaPlayer.create(context, resId)?.apply {
            isLooping = true
            start()
        }
    }

    fun pause() {
        if (player?.isPlaying == true) player?.pause()
    }

    fun resume() {
        if (player != null && player?.isPlaying != true) player?.start()
    }

    /** Plays the raw alert once; the alert player is reused while it holds the same sound. */
    fun playAlert(resId: Int) {
        alertPlayer?.release()
        alertPlayer = MediaPlayer.create(context, resId)?.apply {
            setOnCompletionListener { if (alertPlayer === it) alertPlayer = null; it.release() }
            start()
        }
    }

    /** Stops the track and prepares it again, so a later resume starts it from the beginning. */
    fun stop() {
        if (player?.isPlaying == true) player?.apply { stop(); prepare() }
    }

    fun release() {
        player?.release()
        player = null
    }
}
