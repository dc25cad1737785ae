/*
 * Plays one YouTube video whose id comes from the fragment arguments, inside a YouTubePlayerView
 * that follows this fragment's view lifecycle. onCreate reads the id, and onViewCreated finds the
 * view, turns off automatic initialization and initializes it with fixed options and a listener.
 * The listener loads the video once the player is ready. On a player error, it shows a message and
 * goes back.
 */
package app.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.dranevia.tamilcalendar.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions

class VideoFragment : Fragment() {
    private lateinit var videoId: String
    private var youTubePlayerView: YouTubePlayerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "videoId" argument must be set before the fragment is created, because a missing one
        // throws here.
        videoId = arguments?.getString("videoId")!!
    }

    override fun onCreateView(inflater: LayoutInflater,container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            youTubePlayerView = view.findViewById(R.id.youtube_player_view) as YouTubePlayerView
            // Registered as an observer so the player view receives this fragment's view
            // lifecycle events.
            viewLifecycleOwner.lifecycle.addObserver(youTubePlayerView!!)
            // Turned off so the view does not start itself, and the initialize call below supplies
            // the listener and options instead.
            youTubePlayerView!!.enableAutomaticInitialization = false
            val listener: AbstractYouTubePlayerListener =
                object : AbstractYouTubePlayerListener() {
                    override fun onError(
                        youTubePlayer: YouTubePlayer,
                        error: PlayerError
                    ) {
                        // Skips the toast and the back navigation when the activity is already
                        // finishing.
                        if (requireActivity().isFinishing) return
                        // Maps known player errors to user-facing text, so VIDEO_NOT_FOUND shows
                        // "Video not available", and any error not listed gets the generic retry
                        // message.
                        val message = when (error) {
                            PlayerError.VIDEO_NOT_FOUND -> "Video not available"
                            PlayerError.VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER -> "Video cannot be played in app"
                            PlayerError.HTML_5_PLAYER -> "Playback not supported"
                            PlayerError.INVALID_PARAMETER_IN_REQUEST -> "Unsupported video format"
                            else -> "Playback error. Please try again."
                        }
                        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
                        // After the toast, leaves the video screen by dispatching a back press.
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                    }

                    override fun onReady(youTubePlayer: YouTubePlayer) {
                        // Runs only after the player reports ready, and starts the stored id at 0
                        // seconds.
                        youTubePlayer.loadVideo(videoId, 0f)
                    }
                }

            // Shows the controls and the fullscreen button, sets rel to 0, does not autoplay, does
            // not force captions, hides annotations with ivLoadPolicy 3, and leaves the sound
            // unmuted.
            val playerOptions = IFramePlayerOptions.Builder()
                .controls(1)
                .fullscreen(1)
                .rel(0)
                .autoplay(0)
                .ccLoadPolicy(0)
                .ivLoadPolicy(3)
                .mute(0)
                .build()
            youTubePlayerView!!.initialize(listener, playerOptions)

        } catch (e: Exception) {
            // Any setup failure is only logged, and the inflated layout then stays without a
            // working player.
            e.printStackTrace()
        }
    }


}
