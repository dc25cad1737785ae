// Stands in for the YouTube Android Player API's YouTubeInitializationResult (the API is not served).
package com.google.android.youtube.player;

/** Why a player could not start; this host has no YouTube app, so SERVICE_MISSING. */
public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING
}
