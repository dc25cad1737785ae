/*
 * Declares the player operations: adding and removing YouTubePlayerListener objects, cueing or
 * loading a video id from a start time in seconds, play, pause and seeking.
 */
package player;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;

public interface YouTubePlayer {
    boolean addListener(YouTubePlayerListener youTubePlayerListener);

    void cueVideo(String videoId, float startSeconds);

    void loadVideo(String videoId, float startSeconds);

    void pause();

    void play();

    boolean removeListener(YouTubePlayerListener youTubePlayerListener);

    void seekTo(float time);
}
