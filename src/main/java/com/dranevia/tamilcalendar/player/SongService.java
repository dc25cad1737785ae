/*
 * Foreground service that owns the MediaPlayer for the item the activity placed in PlayerState.
 * onStartCommand requests audio focus, starts preparing the stream, posts the notification and
 * installs three handlers in PlayerState. Through these handlers the activity and receiver change
 * the song, seek by five seconds, and play or pause. Once the stream is prepared, progressRunnable
 * sends position, duration and percent to the activity every second. Completion, the
 * notification's delete button or the activity stopping it ends the service, and onDestroy then
 * releases the player, the remote-control registration and audio focus.
 */
package com.dranevia.tamilcalendar.player;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import androidx.core.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dranevia.tamilcalendar.R;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class SongService extends Service implements AudioManager.OnAudioFocusChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    String logTag = "SongService";
    /**
     * Created once in onCreate and reused for every song through reset in startPlayback; set to
     * null in onDestroy, which the play/pause handler and the seek methods check.
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * A fixed id, so every showNotification call replaces the same foreground notification.
     */
    int notificationId = 1111;
    /**
     * Created on the main thread when the service is built and drives progressRunnable; it is
     * separate from PlayerState.progressHandler, which belongs to the activity.
     */
    private Handler progressHandler = new Handler();
    /**
     * Weak, so the service does not keep the activity's seek bar alive.
     */
    private WeakReference<SeekBar> seekBarRef;
    AudioManager audioManager;
    private RemoteControlClient remoteControl;
    private ComponentName mediaButtonReceiver;
    /**
     * Set in onCreate from ServiceUtils; when true, play, pause and startPlayback also update the
     * RemoteControlClient's playback state.
     */
    private static boolean remoteControlSupported = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        mediaPlayer = new MediaPlayer();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        remoteControlSupported = ServiceUtils.isRemoteControlSupported();

        // At the end of the track: pause through PlaybackControl, rewind to 0, zero the activity's
        // bar and stop the service, so a finished track needs a fresh start from the activity.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                PlaybackControl.pause(getApplicationContext());
                mp.seekTo(0);
                AndroidMediaPlayer.resetProgress();
                stopThisService();
            }
        });

        super.onCreate();
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            // Focus is requested for focusListener rather than this service; 1 is
            // AudioManager.AUDIOFOCUS_REQUEST_GRANTED. Without focus the service stops itself, yet
            // the handlers below are still installed.
            int audioFocused = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (audioFocused == 1) {
                if (remoteControlSupported) {
                    registerRemoteControl();
                }
                startPlayback();
                showNotification();
            } else {
                Toast.makeText(getApplicationContext(), "Player unable to initialize", Toast.LENGTH_SHORT).show();
                stopSelf();
            }

            // Sent by the activity when a new item is chosen while the service runs: refresh the
            // notification, stop the old track's progress ticks and prepare PlayerState.songUrl.
            // Failures are logged and swallowed.
            PlayerState.songChangeHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    showNotification();
                    try {
                        progressHandler.removeCallbacks(progressRunnable);
                        startPlayback();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });

            // msg.obj is FWD or RWD, matched case-insensitively; any other string is ignored.
            PlayerState.seekHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    String action = (String) msg.obj;

                    if (action.equalsIgnoreCase("FWD")) {
                        fastForward();
                    }
                    if (action.equalsIgnoreCase("RWD")) {
                        rewind();
                    }

                    return false;
                }
            });

            // msg.obj is compared with the play and pause string resources. Play needs a non-empty
            // song URL, otherwise the service stops. It asks for focus again, since a transient
            // loss may have caused the pause, and starts only if focus is granted. Whenever the
            // player exists, the notification and the activity's button are refreshed, with the
            // try guarding the call into the activity.
            PlayerState.playPauseHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    String action = (String) msg.obj;

                    if (mediaPlayer != null) {
                        if (action.equalsIgnoreCase(getResources().getString(R.string.play))) {
                            if (PlayerState.songUrl != null && !PlayerState.songUrl.equalsIgnoreCase("")) {
                                PlayerState.isPaused = false;
                                if (remoteControlSupported) {
                                    remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                                }

                                int audioFocused = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                                if (audioFocused == 1) {
                                    mediaPlayer.start();
                                }
                            } else {
                                stopThisService();
                            }
                        } else if (action.equalsIgnoreCase(getResources().getString(R.string.pause))) {
                            PlayerState.isPaused = true;
                            if (remoteControlSupported) {
                                remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                            }
                            mediaPlayer.pause();
                        }
                        showNotification();
                        try {
                            AndroidMediaPlayer.updatePlayButton();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent, which this method never reads.
        return START_STICKY;
    }

    /**
     * Stopping through the application context ends this service just as stopSelf would, leading
     * to onDestroy.
     */
    public void stopThisService() {
        Intent intent = new Intent(getApplicationContext(), SongService.class);
        getApplicationContext().stopService(intent);
    }

    @SuppressLint("NewApi")
    private void showNotification() {
        // A missing or empty URL asks the service to stop, but the notification is still built and
        // posted below.
        if (PlayerState.songUrl == null || PlayerState.songUrl.equalsIgnoreCase("")) {
            stopThisService();
        }
        String notificationContent = PlayerState.songTitle;
        String albumName = PlayerState.songSubtitle;
        RemoteViews remoteView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);

        // Tapping the notification opens the app's launch activity, clearing any activities above
        // it if it is already in the task.
        Intent notificationIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        String channelId = "song_playback";
        // Channels exist only from Android O; creating a channel that already exists is harmless,
        // so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    getApplicationInfo().loadLabel(getPackageManager()), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        Notification noti = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setSmallIcon(getNotificationIcon()).setContentTitle(notificationContent)
                .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)).build();

        setNotificationButtons(remoteView);
        // The custom layout replaces the builder's default view, and only the button for the next
        // action is visible, following the same isPaused rule as updatePlayButton.
        noti.contentView = remoteView;
        if (PlayerState.isPaused) {
            noti.contentView.setViewVisibility(R.id.btnPause, View.GONE);
            noti.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
        } else {
            noti.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
            noti.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
        }
        noti.contentView.setTextViewText(R.id.textSongName, notificationContent);
        noti.contentView.setTextViewText(R.id.textAlbumName, albumName);
        noti.flags |= Notification.FLAG_ONGOING_EVENT;
        // Calling startForeground again with the same id keeps the service in the foreground and
        // updates the posted notification.
        startForeground(notificationId, noti);
    }

    /**
     * Each button sends a broadcast with its own action, which NotificationBroadcast handles. All
     * three use request code 0, but their different actions keep the PendingIntents distinct, and
     * FLAG_UPDATE_CURRENT refreshes them on each call.
     */
    public void setNotificationButtons(RemoteViews rV) {

        Intent btnDeleteIntent = new Intent("com.dranevia.tamilcalendar.player.delete");
        Intent btnPauseIntent = new Intent("com.dranevia.tamilcalendar.player.pause");
        Intent btnPlayIntent = new Intent("com.dranevia.tamilcalendar.player.play");
        rV.setOnClickPendingIntent(R.id.btnDelete,
                PendingIntent.getBroadcast(getApplicationContext(), 0, btnDeleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        rV.setOnClickPendingIntent(R.id.btnPause,
                PendingIntent.getBroadcast(getApplicationContext(), 0, btnPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        rV.setOnClickPendingIntent(R.id.btnPlay,
                PendingIntent.getBroadcast(getApplicationContext(), 0, btnPlayIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    @Override
    public void onDestroy() {
        // stop is called only while playing, and the progress callbacks are removed so that
        // progressRunnable never touches the released player.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            progressHandler.removeCallbacks(progressRunnable);
        }

        if (remoteControl != null) {
            audioManager.unregisterRemoteControlClient(remoteControl);
            audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        }
        audioManager.abandonAudioFocus(focusListener);
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    private void startPlayback() {
        // isPrepared stays false until onPrepared, and the activity's back handling depends on it.
        // The seek bar comes from the activity's static field, so the activity must have completed
        // its online onCreate before this runs.
        Uri audioUri = Uri.parse(PlayerState.songUrl);
        PlayerState.isPrepared = false;
        seekBarRef = new WeakReference<>(AndroidMediaPlayer.playbackSeekBar);
        seekBarRef.get().setOnSeekBarChangeListener(this);

        try {
            if (remoteControlSupported) {
                remoteControl.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
            }
            // reset returns the reused player to the idle state so setDataSource is valid for the
            // next song; prepareAsync loads the stream without blocking, and onPrepared then
            // starts it.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(String.valueOf(audioUri));
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    // When prepared: start playing, zero the activity's progress and begin the
                    // one-second ticks after 100 ms.
                    PlayerState.isPrepared = true;

                    mediaPlayer.start();
                    AndroidMediaPlayer.resetProgress();
                    scheduleProgressUpdate();
                    try {
                        AndroidMediaPlayer.updatePlayButton();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Returning false makes MediaPlayer call the OnCompletionListener, so an error stops
            // the service the same way the end of the track does.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void registerRemoteControl() {
        mediaButtonReceiver = new ComponentName(getApplicationContext(),
                new NotificationBroadcast().getClassName());

        try {
            if (remoteControl == null) {
                audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);

                // build the PendingIntent for the remote control client
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(mediaButtonReceiver);
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);
                // create the new RemoteControlClient
                remoteControl = new RemoteControlClient(mediaPendingIntent);
                audioManager.registerRemoteControlClient(remoteControl);
            }
            remoteControl.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                            RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_STOP);
        } catch (Exception e) {
        }
    }

    /**
     * Transient losses pause playback, including those that allow ducking. Regaining focus resumes
     * only if the user had not paused. A permanent loss clears pausedByUser before pausing, so
     * that pause counts as not chosen by the user and a later gain resumes playback.
     */
    AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                PlaybackControl.pause(getApplicationContext());
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                PlaybackControl.pause(getApplicationContext());
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (!mediaPlayer.isPlaying() && !PlayerState.pausedByUser) {
                    PlaybackControl.play(getApplicationContext());
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (PlayerState.pausedByUser) {
                    PlayerState.pausedByUser = false;
                }
                PlaybackControl.pause(getApplicationContext());
            }
        }
    };

    /**
     * Focus requests pass focusListener, so this interface method does nothing.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    /**
     * Reposts itself on the service's handler every 1000 ms until its callbacks are removed. For
     * example, at 30000 ms of 120000 ms, progress is 30000*100/120000 = 25.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            Integer[] progressInfo = new Integer[3];
            int progress = mediaPlayer.getCurrentPosition() * 100 / mediaPlayer.getDuration();
            progressInfo[0] = mediaPlayer.getCurrentPosition();
            progressInfo[1] = mediaPlayer.getDuration();
            progressInfo[2] = progress;

            PlayerState.progressHandler.sendMessage(PlayerState.progressHandler.obtainMessage(0, progressInfo));
            progressHandler.postDelayed(this, 1000);
        }
    };

    public void scheduleProgressUpdate() {
        progressHandler.postDelayed(progressRunnable, 100);
    }

    /**
     * Seeks back 5000 ms, clamped at 0: from 3000 ms it goes to 0, and from 12000 ms to 7000 ms.
     */
    public void rewind() {
        if (mediaPlayer != null) {
            int current = mediaPlayer.getCurrentPosition();
            if ((current - 5000) >= 0) {
                mediaPlayer.seekTo(current - 5000);
            } else {
                mediaPlayer.seekTo(0);
            }
        }
    }

    /**
     * Seeks ahead 5000 ms, clamped at the duration: at 118000 of 120000 ms it goes to 120000.
     */
    public void fastForward() {
        if (mediaPlayer != null) {
            int current = mediaPlayer.getCurrentPosition();
            if ((current + 5000) <= mediaPlayer.getDuration()) {
                mediaPlayer.seekTo(current + 5000);
            } else {
                mediaPlayer.seekTo(mediaPlayer.getDuration());
            }
        }
    }

    /**
     * Handles clicks from views with the previous or next id and seeks only while playing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.previous:
                if (mediaPlayer.isPlaying()) {
                    rewind();
                }
                break;
            case R.id.next:
                if (mediaPlayer.isPlaying()) {
                    fastForward();
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // no op
    }

    /**
     * Stops the ticks during a drag so progressRunnable does not move the thumb under the user's
     * finger; this happens only while playing, matching onStopTrackingTouch.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            progressHandler.removeCallbacks(progressRunnable);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A drag that ends while the player is paused or stopped does not seek.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            int playerDuration = mediaPlayer.getDuration();
            int seekTo = calculateSeekPosition(seekBar.getProgress(), playerDuration);
            mediaPlayer.seekTo(seekTo);
            scheduleProgressUpdate();
        }
    }

    /**
     * Example: a 125400 ms duration gives 125 s, and progress 40 gives (int)(125*0.4) = 50 s,
     * returned as 50000 ms.
     */
    public int calculateSeekPosition(int seekPosition, int playerDuration) {
        // percentage of the duration in whole seconds, returned in milliseconds
        int res = (playerDuration / 1000);
        int time = (int) (res * (seekPosition / 100.0));
        return time * 1000;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        System.gc();
    }

    /**
     * From Lollipop on, the small icon is notify_icon; earlier versions use the launcher icon.
     */
    private int getNotificationIcon() {
        boolean whiteIcon = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return whiteIcon ? R.drawable.notify_icon : R.drawable.ic_launcher;
    }
}
