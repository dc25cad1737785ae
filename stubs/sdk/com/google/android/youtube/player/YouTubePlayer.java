// Stands in for the YouTube Android Player API's YouTubePlayer (the API is not served).
package com.google.android.youtube.player;

/** A started player, and the callbacks of starting one. */
public interface YouTubePlayer {

    void loadVideo(String videoId);

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
