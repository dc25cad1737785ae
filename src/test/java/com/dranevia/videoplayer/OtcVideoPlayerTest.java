/*
 * Starts OtcVideoPlayer under a plain Application, not the app's own, with a video code, a padded
 * description and exitAds set to 0. It checks the description text, the toast and whether the
 * screen finishes. With no YouTube app on the host, the video never starts, and every test sees
 * "Failed to play video". A YouTube API key in the default preferences decides what follows: with
 * the key the screen stays open until its close button is clicked, and without it the screen
 * finishes at once.
 */
package com.dranevia.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dranevia.tamilcalendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The legacy one-video player: the description shows; without the YouTube app the video cannot start. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OtcVideoPlayerTest {

    private Intent video(Application app) {
        // The description has surrounding spaces; the first test expects it shown trimmed.
        return new Intent(app, OtcVideoPlayer.class).putExtra("code", "abc123").putExtra("desc", "  Temple festival  ").putExtra("exitAds", 0);
    }

    @Test
    public void showsTheDescriptionAndReportsThePlayerCouldNotStart() {
        Application app = RuntimeEnvironment.getApplication();
        // Stores an API key so the screen takes the path that tries to start the player.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("otc_youtube_api_key", "key").commit();
        OtcVideoPlayer screen = Robolectric.buildActivity(OtcVideoPlayer.class, video(app)).setup().get();
        assertEquals("Temple festival", ((TextView) screen.findViewById(R.id.video_desc)).getText().toString());
        assertEquals("Failed to play video", ShadowToast.getTextOfLatestToast());
        // A player that fails to start does not by itself close the screen.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutAnApiKeyTheScreenCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // No key is written here, so the screen closes itself during setup.
        OtcVideoPlayer screen = Robolectric.buildActivity(OtcVideoPlayer.class, video(app)).setup().get();
        assertEquals("Failed to play video", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutAVideoTheCloseButtonStillClosesTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("otc_youtube_api_key", "key").commit();
        // An empty video code with a key present still shows the failure toast and leaves the
        // close button working.
        OtcVideoPlayer screen = Robolectric.buildActivity(OtcVideoPlayer.class, video(app).putExtra("code", "")).setup().get();
        assertEquals("Failed to play video", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.close).performClick();
        assertTrue(screen.isFinishing());
    }
}
