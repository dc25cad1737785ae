/*
 * Runs as a foreground service that turns each action intent into changes on one shared ExoPlayer
 * and on the static flags in PlayerState. playTrack is the one path that loads a track: it sets
 * currentIndex and the playing flags, creates the player on first use through ensurePlayer, and
 * pushes the track to the visible screen. The player's listener calls playTrack again when a track
 * ends, which gives repeat, shuffle and wrap-around. setPlaying only toggles an existing player,
 * and onDestroy releases the player and clears the flags so that a later start builds a new one.
 */
package com.dranevia.tamilcalendar.otc_player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.otc_music.AudioArtist;
import com.dranevia.utils.PlayerState;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import java.util.Random;

/**
 * Plays PlayerState.playlist for MediaPlayerActivity, driven by the action intents that screen
 * sends (ACTION_FIRST, ACTION_PLAY, PAUSE, SKIP, REWIND, ACTION_SEEKTO, STOP). The player is kept in
 * PlayerState.exoPlayer, where the screen reads the position; the screen is told of changes through
 * its public methods while PlayerState.isPlayerVisible holds.
 */
public class PlayerService extends Service {

    /**
     * The switch compares these strings with equals, so an intent with any other action falls to
     * default and does nothing.
     */
    public static final String ACTION_FIRST = "com.dranevia.tamilcalendar.action.ACTION_FIRST";
    public static final String ACTION_PLAY = "com.dranevia.tamilcalendar.action.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.dranevia.tamilcalendar.action.PAUSE";
    public static final String ACTION_SKIP = "com.dranevia.tamilcalendar.action.SKIP";
    public static final String ACTION_REWIND = "com.dranevia.tamilcalendar.action.REWIND";
    public static final String ACTION_SEEKTO = "com.dranevia.tamilcalendar.action.ACTION_SEEKTO";
    public static final String ACTION_STOP = "com.dranevia.tamilcalendar.action.STOP";

    private static final String CHANNEL_ID = "otc_audio_player";
    /**
     * A fixed id lets startForeground and updateNotification replace the same notification instead
     * of adding new ones.
     */
    private static final int NOTIFICATION_ID = 4101;

    private final Random random = new Random();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported: the screen reaches the service only through start intents and
        // the shared PlayerState.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on every command, before the checks below, so each start moves the service to
        // the foreground even when its intent is then ignored.
        startForeground(NOTIFICATION_ID, buildNotification());
        PlayerState.isServiceRunning = Boolean.TRUE;
        String action = intent == null ? null : intent.getAction();
        // With an empty playlist no index is valid, so every action is dropped here, ACTION_STOP
        // included.
        if (action == null || PlayerState.playlist.isEmpty()) {
            return START_NOT_STICKY;
        }
        switch (action) {
            case ACTION_FIRST:
                // Reloads the track at currentIndex from its start, even if that track is already
                // playing.
                playTrack(PlayerState.currentIndex);
                break;
            case ACTION_PLAY:
                setPlaying(true);
                break;
            case ACTION_PAUSE:
                setPlaying(false);
                break;
            case ACTION_SKIP:
                playTrack(nextIndex());
                break;
            case ACTION_REWIND:
                // Rewind wraps round: from index 0 of a 5-track list it goes to index 4.
                playTrack(PlayerState.currentIndex > 0 ? PlayerState.currentIndex - 1 : PlayerState.playlist.size() - 1);
                break;
            case ACTION_SEEKTO:
                if (PlayerState.exoPlayer != null) {
                    // A missing "seekto" extra seeks to 0 ms, and with no player yet the seek is
                    // dropped.
                    PlayerState.exoPlayer.seekTo(intent.getIntExtra("seekto", 0));
                }
                break;
            case ACTION_STOP:
                // stopSelf leads to onDestroy, which releases the player and clears the flags.
                stopSelf();
                break;
            default:
                break;
        }
        // With START_NOT_STICKY the system does not restart a killed service with a null intent.
        return START_NOT_STICKY;
    }

    /** Shuffle picks any track; otherwise the list wraps round to the first. */
    private int nextIndex() {
        int size = PlayerState.playlist.size();
        // Shuffle may pick the current track again. A one-track list skips the random pick, and
        // the modulo below returns 0 for it.
        if (PlayerState.isShuffle && size > 1) {
            return random.nextInt(size);
        }
        // Example: at index 4 of 5 tracks, (4 + 1) % 5 gives 0.
        return (PlayerState.currentIndex + 1) % size;
    }

    private void playTrack(int index) {
        // An out-of-range index is ignored, so the current track and the flags stay as they were.
        if (index < 0 || index >= PlayerState.playlist.size()) {
            return;
        }
        PlayerState.currentIndex = index;
        AudioArtist track = PlayerState.playlist.get(index);
        ExoPlayer player = ensurePlayer();
        // The track's analytics value serves as the media URI; setMediaItem replaces whatever was
        // loaded before.
        player.setMediaItem(MediaItem.fromUri(track.getAnalyticsValue()));
        player.prepare();
        player.setPlayWhenReady(true);
        PlayerState.isPlaying = true;
        PlayerState.isPaused = false;
        PlayerState.isStarted = Boolean.TRUE;
        PlayerState.currentSource = track.getAnalyticsValue();
        MediaPlayerActivity screen = visibleScreen();
        if (screen != null) {
            // Moving the pager makes the screen ask for ACTION_FIRST at that page, so the pager is
            // moved only when it shows another track.
            if (screen.viewPager.getCurrentItem() != index) {
                screen.refreshTrackInfo(track.getName(), track.getCount(), index + 1, PlayerState.playlist.size(),
                        track.getAudioViews(), track.getCanShowAuthInfo(), track.getAnalyticsValue());
            } else {
                screen.showTrackInfo(track.getName(), track.getCount(), index + 1, PlayerState.playlist.size(),
                        track.getAudioViews(), track.getCanShowAuthInfo(), track.getAnalyticsValue());
            }
            // The loading state stays on until the listener sees STATE_READY for this track.
            screen.setLoadingState(true);
            screen.updatePlayIcon(true);
        }
        // Rebuilt so the notification's title and ongoing flag follow the new track.
        updateNotification();
    }

    private void setPlaying(boolean play) {
        if (PlayerState.exoPlayer == null) {
            // With no player, both play and pause go through playTrack, which loads the current
            // track and starts it playing.
            playTrack(PlayerState.currentIndex);
            return;
        }
        PlayerState.exoPlayer.setPlayWhenReady(play);
        PlayerState.isPlaying = play;
        PlayerState.isPaused = !play;
        MediaPlayerActivity screen = visibleScreen();
        if (screen != null) {
            screen.updatePlayIcon(play);
            // Progress and image are refreshed only when playback resumes; a pause only swaps the
            // icon.
            if (play) {
                screen.updateProgress();
                screen.refreshCurrentImage();
            }
        }
        updateNotification();
    }

    private ExoPlayer ensurePlayer() {
        // Built once and kept in PlayerState, so later commands and the screen share this instance
        // until onDestroy clears it.
        if (PlayerState.exoPlayer == null) {
            ExoPlayer player = new ExoPlayer.Builder(this).build();
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    // READY follows each prepare, so the screen's progress and image are refreshed
                    // for every new track.
                    if (state == Player.STATE_READY) {
                        PlayerState.isPrepared = Boolean.TRUE;
                        MediaPlayerActivity screen = visibleScreen();
                        if (screen != null) {
                            screen.setLoadingState(false);
                            screen.updateProgress();
                            screen.refreshCurrentImage();
                        }
                    } else if (state == Player.STATE_ENDED) {
                        // Repeat plays the same track again; otherwise the next one (or a shuffled one).
                        playTrack(PlayerState.isRepeat ? PlayerState.currentIndex : nextIndex());
                    }
                }
            });
            PlayerState.exoPlayer = player;
        }
        return PlayerState.exoPlayer;
    }

    private MediaPlayerActivity visibleScreen() {
        // Returns null unless the screen has marked itself visible and is the stored context, so
        // screen updates are skipped while it is not shown.
        if (PlayerState.isPlayerVisible && PlayerState.appContext instanceof MediaPlayerActivity) {
            return (MediaPlayerActivity) PlayerState.appContext;
        }
        return null;
    }

    private Notification buildNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on; creating the same channel id again
        // does not add a second one, so it is done on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.otc_music_share), NotificationManager.IMPORTANCE_LOW));
        }
        Intent open = new Intent(this, MediaPlayerActivity.class);
        open.putExtra("isnoti", true);
        // FLAG_IMMUTABLE is required on recent Android; FLAG_UPDATE_CURRENT keeps one pending
        // intent carrying the isnoti extra.
        PendingIntent content = PendingIntent.getActivity(this, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = "";
        // The bounds check lets the notification be built even with an empty playlist, in which
        // case it uses an empty title.
        if (PlayerState.currentIndex >= 0 && PlayerState.currentIndex < PlayerState.playlist.size()) {
            title = PlayerState.playlist.get(PlayerState.currentIndex).getName();
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(title)
                .setContentIntent(content)
                .setOngoing(PlayerState.isPlaying)
                .build();
    }

    private void updateNotification() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification());
    }

    @Override
    public void onDestroy() {
        if (PlayerState.exoPlayer != null) {
            // The player is released before the reference is cleared, so ensurePlayer builds a new
            // one on the next start.
            PlayerState.exoPlayer.release();
            PlayerState.exoPlayer = null;
        }
        PlayerState.isPlaying = Boolean.FALSE;
        PlayerState.isStarted = Boolean.FALSE;
        PlayerState.isServiceRunning = Boolean.FALSE;
        // Passing true removes the notification as the service stops.
        stopForeground(true);
        super.onDestroy();
    }
}
