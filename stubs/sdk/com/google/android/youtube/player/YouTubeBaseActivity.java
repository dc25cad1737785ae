// Stands in for the YouTube Android Player API's YouTubeBaseActivity (the API is not served).
package com.google.android.youtube.player;

import android.app.Activity;

/** The activity a YouTubePlayerView lives in. */
public class YouTubeBaseActivity extends Activity {
}
