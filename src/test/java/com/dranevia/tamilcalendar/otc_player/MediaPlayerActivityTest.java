/*
 * Tests MediaPlayerActivity together with a real PlayerService that Robolectric builds in setUp.
 * The screen's startService calls are only recorded, so deliverNextServiceIntent and deliverAll
 * hand each queued intent to the service's startCommand in order. Each test then reads the static
 * PlayerState, its ExoPlayer's current item and the screen's text views. The static PlayerState is
 * cleared before every test and the service is destroyed after, so tests do not see each other's
 * playlist, flags or player.
 */
package com.dranevia.tamilcalendar.otc_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dranevia.stubserver.StubServer;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;
import com.dranevia.utils.PlayerState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The full-screen player: an artist's play-all list from the stand-in; play, pause, seek, next, previous and shuffle driven through PlayerService. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaPlayerActivityTest {

    private Application app;
    /**
     * One service instance per test; every delivered intent runs through its onStartCommand.
     */
    private ServiceController<PlayerService> service;
    /**
     * Increases by one per delivered intent, giving each startCommand a distinct start id.
     */
    private int startId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ENGLISH_VIEW", true)
                .putBoolean("CAN_SHOW_SHOWCASE_PLAYER", false).commit();
        PlayerState.playlist.clear();
        // Static flags persist across tests in the same process, so shuffle, repeat, playing and
        // started are all reset to false.
        PlayerState.isShuffle = PlayerState.isRepeat = PlayerState.isPlaying = PlayerState.isStarted = false;
        service = Robolectric.buildService(PlayerService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    /** Runs the next intent the screen sent to PlayerService, as the system would. */
    private String deliverNextServiceIntent() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), intent.getComponent().getClassName());
        // withIntent sets the captured intent before startCommand runs with flags 0, so the
        // service handles exactly what the screen sent.
        service.withIntent(intent).startCommand(0, ++startId);
        return intent.getAction();
    }

    /** Runs every pending intent (a track change also moves the pager, whose page change asks for ACTION_FIRST). */
    private java.util.List<String> deliverAll() {
        java.util.List<String> actions = new java.util.ArrayList<>();
        // Loops until Robolectric's started-service queue is empty, returning the actions in the
        // order they were sent.
        while (shadowOf(app).peekNextStartedService() != null) {
            actions.add(deliverNextServiceIntent());
        }
        return actions;
    }

    private String playingUrl() {
        // Reads the URI of the ExoPlayer's current media item, so the service must already have
        // set one.
        return PlayerState.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private MediaPlayerActivity openPlayAll(String artistId) {
        Intent open = new Intent(app, MediaPlayerActivity.class)
                .putExtra("artist_play_all", true).putExtra("artist_id", artistId);
        return Robolectric.buildActivity(MediaPlayerActivity.class, open).setup().get();
    }

    @Test
    public void playAllPlaysTheArtistsSongsAndTheControlsDriveTheService() {
        StubServer server = Backend.start();
        MediaPlayerActivity screen = openPlayAll("a1");
        assertTrue(Backend.await(() -> PlayerState.playlist.size() == 4));
        // The play-all request must carry the artist id from the opening intent.
        assertEquals("a1", server.lastRequest("/apps_v1/api/get_audio_playall.php").param("artist_id"));
        Backend.await(() -> false, 300); // the load task hands the list to the pager and starts the first song

        assertEquals(PlayerService.ACTION_FIRST, deliverNextServiceIntent());
        assertEquals(server.url() + "/files/audio_s1.wav", playingUrl());
        assertEquals("Kurai Ondrum Illai", ((TextView) screen.findViewById(R.id.song_name)).getText().toString());
        // The track number is one-based, so index 0 of a four-song list reads 1/4.
        assertEquals("1/4", ((TextView) screen.findViewById(R.id.track_num)).getText().toString());

        screen.findViewById(R.id.play_pause).performClick();          // not playing yet: resume
        assertEquals(PlayerService.ACTION_PLAY, deliverNextServiceIntent());
        assertTrue(PlayerState.exoPlayer.getPlayWhenReady());
        screen.findViewById(R.id.play_pause).performClick();          // playing: pause
        assertEquals(PlayerService.ACTION_PAUSE, deliverNextServiceIntent());
        assertFalse(PlayerState.exoPlayer.getPlayWhenReady());

        android.widget.SeekBar bar = screen.findViewById(R.id.seekBar);   // drag to half of the 3:00 song
        // setProgress from code fires no touch callbacks, so the drag end is invoked by hand.
        // Progress 50 is half the bar, and half of the 180,000 ms song gives the 90,000 ms
        // position asserted.
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(PlayerService.ACTION_SEEKTO, deliverNextServiceIntent());
        assertEquals(90_000, PlayerState.exoPlayer.getCurrentPosition());

        screen.findViewById(R.id.skip).performClick();
        // Only the first action is checked, since the pager's page change can queue more intents,
        // such as ACTION_FIRST, after the skip.
        assertEquals(PlayerService.ACTION_SKIP, deliverAll().get(0));
        assertEquals(1, PlayerState.currentIndex);
        // Skipping from index 0 lands on index 1, whose file in this play-all list is
        // audio_s4.wav.
        assertEquals(server.url() + "/files/audio_s4.wav", playingUrl());
        assertEquals("Muruganin Marupeyar Azhagu", ((TextView) screen.findViewById(R.id.song_name)).getText().toString());

        screen.findViewById(R.id.rewind).performClick();
        assertEquals(PlayerService.ACTION_REWIND, deliverAll().get(0));
        // Rewind returns to the first song, audio_s1.wav.
        assertEquals(server.url() + "/files/audio_s1.wav", playingUrl());

        screen.findViewById(R.id.shuffle).performClick();
        assertTrue(PlayerState.isShuffle);
        screen.findViewById(R.id.skip).performClick();
        deliverAll();
        // With shuffle on, the next index is not fixed. The assertion only requires the playing
        // URL to equal the analytics value of the item at whatever PlayerState.currentIndex
        // became.
        assertEquals(PlayerState.playlist.get(PlayerState.currentIndex).getAnalyticsValue(), playingUrl());
    }

    @Test
    public void anArtistWithNoSongsShowsTheEmptyState() {
        Backend.start();
        MediaPlayerActivity screen = openPlayAll("nobody");
        // Either sign of the empty result ends the wait; the title text is then checked against
        // the no-internet string.
        assertTrue(Backend.await(() -> "No songs to play".equals(ShadowToast.getTextOfLatestToast())
                || ((TextView) screen.findViewById(R.id.empty_state_titleText)).getText().length() > 0));
        assertEquals(app.getString(R.string.player_no_internet_en),
                ((TextView) screen.findViewById(R.id.empty_state_titleText)).getText().toString());
        // No service intent may be queued when there is nothing to play.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void anAudioPromoPlaysItsSong() throws Exception {
        StubServer server = Backend.start();
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // Takes the first song in the backend's audio/songs data and replaces its {base}
        // placeholder with this server's URL, so the file URL points at the running server.
        String song = com.dranevia.stubserver.StubData.array("audio/songs").getJSONObject(0).toString().replace("{base}", server.url());
        // An AP promotion whose value is that song JSON must start MediaPlayerActivity from the
        // host activity.
        new com.dranevia.tamilcalendar.PromoFunction().setPromotion("AP",
                new org.json.JSONObject().put("value", song).put("canTrack", "N").put("analyticsValue", "").toString(), host);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), open.getComponent().getClassName());

        MediaPlayerActivity screen = Robolectric.buildActivity(MediaPlayerActivity.class, open).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));   // the screen starts the song a second later
        deliverAll();
        assertEquals(server.url() + "/files/audio_s1.wav", playingUrl());
        assertEquals("Kurai Ondrum Illai", ((TextView) screen.findViewById(R.id.song_name)).getText().toString());
        // The promotion carries a single song, so the counter reads 1/1.
        assertEquals("1/1", ((TextView) screen.findViewById(R.id.track_num)).getText().toString());
    }

    /** At phone size the song's title and the play, next and previous buttons are on screen (they sat below it). */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void titleAndControlsAreOnScreenAtPhoneSize() {
        Backend.start();
        MediaPlayerActivity screen = openPlayAll("a1");
        assertTrue(Backend.await(() -> PlayerState.playlist.size() == 4));
        // As in the first test, a 300 ms pause lets the loaded list reach the pager before the
        // first service intent is delivered.
        Backend.await(() -> false, 300);
        deliverNextServiceIntent();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int id : new int[] {R.id.song_name, R.id.play_pause, R.id.skip, R.id.rewind}) {
            assertTrue(screen.findViewById(id).getGlobalVisibleRect(new android.graphics.Rect()));
        }
    }
}
