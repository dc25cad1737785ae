/*
 * Drives AndroidMediaPlayer and SongService together under Robolectric. The screen is built from
 * an Intent carrying a JSON item and an audio type, and it starts SongService. Robolectric only
 * records that start, so the tests create the service by hand from the recorded Intent and list it
 * as running in the ActivityManager shadow. After idling the paused main looper, sometimes for 2.1
 * seconds so ShadowMediaPlayer prepares and plays, the tests check the static PlayerState flags,
 * the service's mediaPlayer, and the play button's drawable resource. Further tests cover
 * recreating the screen while paused, the notification's channel and launch Intent, an item
 * without n_subTitle, and starting offline.
 */
package com.dranevia.tamilcalendar.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dranevia.stubserver.StubRequest;
import com.dranevia.stubserver.StubServer;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The older player: one streamed song in SongService, play/pause/seek from the screen and the notification buttons. */
@RunWith(RobolectricTestRunner.class)
public class OldPlayerTest {
    private Application app;
    private StubServer server;
    private String url;
    /**
     * Set only by tests that build the service; tearDown destroys it so a running service does not
     * carry over into the next test, and skips it when it is null.
     */
    private ServiceController<SongService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = Backend.start();
        // ENGLISH_VIEW true makes the play-count request send lang "en" and picks the English
        // network message in the offline test.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ENGLISH_VIEW", true).commit();
        // The data source registered below must be this exact string, the one the app hands to the
        // player, or ShadowMediaPlayer has no media info for it.
        url = server.url() + "/files/audio_c1.wav";
        // The device's media stack: the stream is two minutes long and prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(120_000, 0));
    }

    @After
    public void tearDown() {
        // Skipped when a test never built the service.
        if (service != null) service.destroy();
    }

    /**
     * Builds the Intent the song list would send: the item as a JSON string under "itemMap" plus
     * "audioType". Only audioUrl is taken from the caller.
     */
    private Intent song(String audioUrl) throws Exception {
        JSONObject item = new JSONObject().put("title", "Endaro Mahanubhavulu").put("subTitle", "Sri Raga")
                .put("z_img", "").put("code", "C1").put("n_title", "Endaro Mahanubhavulu").put("n_subTitle", "Tyagaraja")
                .put("aCntUpdOn", "PLAY").put("aCntCanUpd", "Y").put("imgSequence", "").put("catCode", "CC")
                .put("author", "Tyagaraja").put("tracker", "");
        item.put("audioUrl", audioUrl);
        // Because "itemMap" is a string, a test can drop a key by parsing it again, as
        // aSongWithoutItsNotificationSubtitleStillPlays does.
        return new Intent(app, AndroidMediaPlayer.class).putExtra("itemMap", item.toString()).putExtra("audioType", "CARNATIC");
    }

    private static String text(AndroidMediaPlayer activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(AndroidMediaPlayer activity) {
        // The drawable shadow records the resource id the drawable was created from, so play and
        // pause states are told apart by comparing resource ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.play_btn)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsPausesSeeksAndCountsThePlay() throws Exception {
        AndroidMediaPlayer activity = Robolectric.buildActivity(AndroidMediaPlayer.class, song(url)).setup().get();
        assertEquals("Endaro Mahanubhavulu", text(activity, R.id.songName));
        // The subtitle line is subTitle followed by a space and Tyagaraja, a name the item holds
        // under both n_subTitle and author.
        assertEquals("Sri Raga Tyagaraja", text(activity, R.id.songsubtitle));

        // The play is counted once on the server.
        StubRequest count = Backend.awaitRequest("/apps/api/audio_cntupdate.php", 10_000);
        assertEquals("C1", count.param("code"));
        assertEquals("CARNATIC", count.param("audioType"));
        assertEquals("en", count.param("lang"));

        // The screen started SongService; the system runs it and then lists it as running.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SongService.class.getName(), start.getComponent().getClassName());
        // create runs onCreate first, as the system would. startCommand then passes flags 0 and
        // start id 1, the first start.
        service = Robolectric.buildService(SongService.class, start).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SongService.class);
        // The list holds only SongService, so anything the app reads from the running-services
        // list finds it there.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Endaro Mahanubhavulu", shadowOf(notification).getContentTitle().toString());

        // 2100 ms of main-looper time lets preparation finish and the screen update its labels.
        // The total reads 02:00 from the 120000 ms duration (120 s), and the current time reads
        // 00:02 after about 2 s of play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(PlayerState.isPrepared);
        assertTrue(service.get().mediaPlayer.isPlaying());
        assertEquals(R.drawable.audio_pause_button_192x192, icon(activity));
        assertEquals("02:00", text(activity, R.id.songTotalDurationLabel));
        assertEquals("00:02", text(activity, R.id.songCurrentDurationLabel));

        // From about 2100 ms, a position of at least 7000 ms means the next button moved playback
        // ahead by roughly five seconds or more.
        activity.findViewById(R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.get().mediaPlayer.getCurrentPosition() >= 7000);

        // play_btn toggles: while playing, a click pauses the player, sets PlayerState.isPaused
        // and switches to the play icon.
        activity.findViewById(R.id.play_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.get().mediaPlayer.isPlaying());
        assertTrue(PlayerState.isPaused);
        assertEquals(R.drawable.audio_play_button_192x192, icon(activity));

        // The notification's play button resumes it.
        new NotificationBroadcast().onReceive(app, new Intent("com.dranevia.tamilcalendar.player.play"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.get().mediaPlayer.isPlaying());
        assertEquals(R.drawable.audio_pause_button_192x192, icon(activity));
    }

    /** Turning the screen keeps a paused song where it is (it started over and played). */
    @Test
    public void turningTheScreenKeepsThePausedSong() throws Exception {
        // The controller is kept, not just the activity, so that recreate can later rebuild the
        // screen as a configuration change does.
        org.robolectric.android.controller.ActivityController<AndroidMediaPlayer> screen = Robolectric.buildActivity(AndroidMediaPlayer.class, song(url)).setup();
        service = Robolectric.buildService(SongService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SongService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        screen.get().findViewById(R.id.play_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The position is taken after pausing; the same value after recreate shows the rebuilt
        // screen neither seeks nor resumes the player.
        int position = service.get().mediaPlayer.getCurrentPosition();

        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PlayerState.isPaused);
        assertFalse(service.get().mediaPlayer.isPlaying());
        assertEquals(position, service.get().mediaPlayer.getCurrentPosition());
        // The rebuilt screen reads the paused state and shows the play icon.
        assertEquals(R.drawable.audio_play_button_192x192, icon(screen.get()));
    }

    /** The playing song's notification is on a channel the app made (Android 8+ refuses it otherwise) and opens the app. */
    @Test
    public void theSongsNotificationHasItsChannelAndOpensTheApp() throws Exception {
        // The screen is built only so that it starts the service; it is not inspected.
        Robolectric.buildActivity(AndroidMediaPlayer.class, song(url)).setup();
        service = Robolectric.buildService(SongService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        android.app.NotificationManager manager = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotificationChannel returns null for a channel id that was never created, so a
        // non-null result shows the app created it.
        org.junit.Assert.assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // The notification's content Intent must target the same component as the package's
        // launcher Intent.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent());
    }

    /** A song without a notification subtitle (a null one is left out of the item) still opens and plays (the screen crashed). */
    @Test
    public void aSongWithoutItsNotificationSubtitleStillPlays() throws Exception {
        Intent intent = song(url);
        JSONObject item = new JSONObject(intent.getStringExtra("itemMap"));
        // Removing the key matches what org.json does when put is given a null value, so the
        // screen receives an item with no n_subTitle at all.
        item.remove("n_subTitle");
        AndroidMediaPlayer activity = Robolectric.buildActivity(AndroidMediaPlayer.class, intent.putExtra("itemMap", item.toString())).setup().get();
        assertEquals("Endaro Mahanubhavulu", text(activity, R.id.songName));
        // Only the service's class name is checked here; the service itself is not built.
        assertEquals(SongService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void offlineSaysSoAndClosesWithoutPlaying() throws Exception {
        // A null active network makes the device look offline, and the screen must then finish
        // without starting SongService.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AndroidMediaPlayer activity = Robolectric.buildActivity(AndroidMediaPlayer.class, song(url)).setup().get();
        assertTrue(activity.isFinishing());
        // The English resource is expected because setUp set ENGLISH_VIEW.
        assertEquals(app.getString(R.string.network_problem_en), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
