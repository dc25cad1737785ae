/*
 * Drives a full-screen audio player: it fills or reuses a shared playlist in static PlayerState,
 * shows one album-art page per track in a ViewPager, and turns each user action into an Intent
 * action string sent to PlayerService, which this class never calls directly. Playback facts come
 * back only through PlayerState fields such as isPlaying, isStarted, currentIndex and exoPlayer,
 * and public methods such as setLoadingState and refreshTrackInfo repaint the screen from them.
 * While isPlaying and isPlayerVisible are both true, two self-rescheduling main-thread loops
 * redraw the seek bar every second and swap slideshow images every five seconds. onCreate picks
 * one of four start paths from intent extras, and onDestroy clears pending handler work, the
 * showcase tour and the tagged network request.
 */
package com.dranevia.tamilcalendar.otc_player;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import playerutil.TimeUtils;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.showcase.ShowCaseBuilder;
import com.dranevia.showcase.ShowCaseCircleView;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.otc_music.AudioArtist;
import com.dranevia.tamilcalendar.otc_temples.DepthPageTransformer;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.PlayerState;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so one onClick routes all eight buttons registered in onCreate
 * by view id.
 */
public class MediaPlayerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bound once in onCreate; rewind, skip, shuffle and repeat are shown, hidden, enabled and
     * disabled together by updateNavigationButtons and setLoadingState.
     */
    TextView timeText;
    TextView artistText;
    TextView titleText;
    TextView subtitleText;
    TextView positionText;
    ImageView rewindButton;
    ImageView skipButton;
    ImageView volumeButton;
    ImageView shuffleButton;
    ImageView playButton;
    ImageView repeatButton;
    ImageView shareButton;
    LinearLayout closeButton;
    ProgressBar bufferProgress;
    AppCompatSeekBar seekBar;
    /**
     * Read and written only by the volume dialog for STREAM_MUSIC; onCreate separately stores its
     * own AudioManager in PlayerState.
     */
    AudioManager audioManager;

    public ViewPager viewPager;

    private boolean isEnglish;
    /**
     * Sent as the artist_id POST field by loadArtistAudio; onCreate leaves it non-null, using an
     * empty string when the extra or the whole extras bundle is missing.
     */
    private String artistId;
    private ProgressBar loadingProgress;
    private View emptyView;
    private LinearLayout listLayout;
    private LinearLayout errorLayout;
    private RelativeLayout playerLayout;
    private SharedPreferences prefs;
    private ShowCaseCircleView showcaseView;
    private ShowCaseBuilder showcaseBuilder;
    private Handler showcaseHandler;
    /**
     * One adapter instance for the activity's lifetime; every setAdapter call in this class passes
     * this same object.
     */
    AudioPagerAdapter pagerAdapter;
    /**
     * Each delayed job has its own handler so it can be cleared on its own; created during
     * construction with the no-argument constructor, they post to the main thread, so the loops
     * can touch views.
     */
    private final Handler progressHandler = new Handler();
    private final Handler imageHandler = new Handler();
    private final Handler startHandler = new Handler();
    /**
     * imageIndex is the slideshow entry matched by the latest findImageForPosition call and
     * lastImageIndex the entry last returned as a change; onPageSelected resets both to 0 so a new
     * track starts fresh.
     */
    private int imageIndex = 0;
    private int lastImageIndex = 0;
    private DisplayImageOptions imageOptions = null;
    private ImageLoader imageLoader = null;
    /**
     * False only from posting the delayed startPlaybackAt until its first statement, so Back
     * cannot close the screen while the spinner hides the player.
     */
    private boolean backEnabled = true;

    /**
     * Held as fields so each loop reposts the same Runnable instance instead of creating a new
     * lambda on every tick.
     */
    private final Runnable imageUpdateTask = this::refreshCurrentImage;

    private final Runnable progressUpdateTask = this::updateProgress;

    /**
     * Asks PlayerService to start the track at PlayerState.currentIndex; called on page swipes,
     * after a list loads, and after the delayed start.
     */
    private void playFirstAudio() {
        // wasOnline is captured once in onCreate, so this blocks only a session that began online
        // and has lost the network; a session opened offline skips the check and always sends the
        // request.
        if (PlayerState.wasOnline && !NetworkUtils.getNetworkStatus(this).equalsIgnoreCase("ONLINE")) {
            Toast.makeText(this, getResources().getString(isEnglish ? R.string.player_no_internet_en : R.string.player_no_internet_ta), Toast.LENGTH_SHORT).show();
        } else {
            Intent serviceIntent = new Intent(this, PlayerService.class);
            serviceIntent.setAction("com.dranevia.tamilcalendar.action.ACTION_FIRST");
            // From API 26 a service started from the app must be started with
            // startForegroundService, and the service must then promptly call startForeground;
            // older versions use plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        }
    }

    /**
     * With two or more tracks, shows and enables the four navigation controls and schedules the
     * first-run tour, whose stops include shuffle and repeat. With zero or one track it hides them
     * as INVISIBLE, which keeps their layout space, and makes them unclickable.
     */
    private void updateNavigationButtons() {
        if (PlayerState.playlist.size() > 1) {
            rewindButton.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.VISIBLE);
            shuffleButton.setVisibility(View.VISIBLE);
            repeatButton.setVisibility(View.VISIBLE);
            rewindButton.setClickable(true);
            skipButton.setClickable(true);
            shuffleButton.setClickable(true);
            repeatButton.setClickable(true);
            scheduleShowcase();
            return;
        }
        rewindButton.setVisibility(View.INVISIBLE);
        skipButton.setVisibility(View.INVISIBLE);
        shuffleButton.setVisibility(View.INVISIBLE);
        repeatButton.setVisibility(View.INVISIBLE);
        rewindButton.setClickable(false);
        skipButton.setClickable(false);
        shuffleButton.setClickable(false);
        repeatButton.setClickable(false);
    }

    /**
     * Scans running services for a fully qualified class name match; onDestroy uses it to send
     * STOP only when PlayerService is actually up.
     */
    private boolean isMyServiceRunning(Class cls) {
        for (ActivityManager.RunningServiceInfo service : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play_pause) {
            togglePlayPause();
        } else if (id == R.id.shuffle) {
            toggleShuffle();
        } else if (id == R.id.loop) {
            toggleRepeat();
        } else if (id == R.id.skip) {
            skipNext();
        } else if (id == R.id.rewind) {
            rewindTrack();
        } else if (id == R.id.volume) {
            showVolumeDialog();
        } else if (id == R.id.shareIV) {
            // getPageSettings holds the item's "audio_dp_details" string when the list came from
            // parseAudioList; the current track is read through currentIndex, so this relies on
            // that index pointing into the playlist.
            if (PlayerState.playlist.get(PlayerState.currentIndex).getPageSettings() != null) {
                String shareValue = PlayerState.playlist.get(PlayerState.currentIndex).getPageSettings();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // A present but empty value falls back to the stock share_book_text string; a null
                // value reaches the "Failed to share" toast instead.
                intent.putExtra(Intent.EXTRA_TEXT, shareValue.isEmpty() ? getResources().getString(R.string.share_book_text) : shareValue);
                startActivity(Intent.createChooser(intent, getString(R.string.otc_music_share)));
            } else {
                Toast.makeText(this, "Failed to share", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.player_close) {
            finish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView, so it runs ahead of all view inflation for this screen.
        new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_pager_player);

        loadingProgress = findViewById(R.id.player_load_progress);
        emptyView = findViewById(R.id.player_ll_empty_view);
        listLayout = findViewById(R.id.player_header_layout);
        errorLayout = findViewById(R.id.player_ll_no_temples);
        playerLayout = findViewById(R.id.player_ll_rl);
        // Position to start at for the "is_click" path; without the extra, playback begins at the
        // first track.
        final int audioIndex = getIntent().getIntExtra("audioIndex", 0);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        isEnglish = prefs.getBoolean("ENGLISH_VIEW", false);
        prefs.getString("AUDIO_TYPE", "");
        // Defaults to "N", so the share button stays GONE unless the preference is "Y" in any
        // letter case.
        String audioShare = prefs.getString("AUDIO_SHARE", "N");
        SharedPreferences upgradePrefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        if (!upgradePrefs.getBoolean("YEARLY_SUBSCRIPTION", false)) {
            upgradePrefs.getBoolean("IS_DONATED", false);
        }

        // These statics are shared with code outside this class; isPlayerVisible also gates both
        // repaint loops and is cleared in onDestroy.
        PlayerState.isPlayerVisible = Boolean.TRUE;
        PlayerState.appContext = this;
        PlayerState.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        PlayerState.isEnglish = isEnglish;

        // Image loader setup: FIFO queue, 40 MB disk cache
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCacheSize(40 * 1024 * 1024)
                .build();
        // ImageLoader is a process-wide singleton, so only the first caller's configuration takes
        // effect; the isInited check keeps a second init from being attempted on later launches.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(config);
        }

        // The same placeholder covers loading, empty URI and failure, and RGB_565 uses 2 bytes per
        // pixel instead of the 4 of ARGB_8888, halving bitmap memory.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.otc_audio_placeholder_square)
                .showImageForEmptyUri(R.drawable.otc_audio_placeholder_square)
                .showImageOnFail(R.drawable.otc_audio_placeholder_square)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .build();

        timeText = findViewById(R.id.song_progress_num_time_right);
        artistText = findViewById(R.id.loopinar);
        titleText = findViewById(R.id.song_name);
        subtitleText = findViewById(R.id.artist_name);
        positionText = findViewById(R.id.track_num);
        rewindButton = findViewById(R.id.rewind);
        skipButton = findViewById(R.id.skip);
        repeatButton = findViewById(R.id.loop);
        shuffleButton = findViewById(R.id.shuffle);
        playButton = findViewById(R.id.play_pause);
        volumeButton = findViewById(R.id.volume);
        shareButton = findViewById(R.id.shareIV);
        shareButton.setVisibility(audioShare.equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
        bufferProgress = findViewById(R.id.buffer_progress);
        closeButton = findViewById(R.id.player_close);
        seekBar = findViewById(R.id.seekBar);
        seekBar.setProgress(0);
        // Runs with whatever playlist PlayerState already holds; parseAudioList calls it again
        // once an artist list arrives.
        updateNavigationButtons();
        seekBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        pagerAdapter = new AudioPagerAdapter();
        viewPager = findViewById(R.id.ah_view_pager_slider);
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        // Keeps two pages built on each side of the current one, so up to five album-art pages
        // exist at once.
        viewPager.setOffscreenPageLimit(2);

        rewindButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // getExtras returns null when the intent carries no extras; the resulting exception drops
        // into the catch and the flag defaults to false.
        try {
            PlayerState.isFromNotification = getIntent().getExtras().getBoolean("isnoti", false);
        } catch (Exception ignored) {
            PlayerState.isFromNotification = Boolean.FALSE;
        }
        try {
            PlayerState.isArtistPlayAll = getIntent().getExtras().getBoolean("artist_play_all", false);
            artistId = getIntent().getExtras().getString("artist_id");
            if (artistId == null) {
                artistId = "";
            }
        } catch (Exception ignored) {
            PlayerState.isArtistPlayAll = Boolean.FALSE;
            artistId = "";
        }
        try {
            PlayerState.isClick = getIntent().getExtras().getBoolean("is_click", false);
        } catch (Exception ignored) {
            PlayerState.isClick = Boolean.FALSE;
        }

        // A fresh tap from a track list turns repeat and shuffle off before updateToggleIcons
        // paints the icons, so they match the cleared state.
        if (PlayerState.isClick) {
            PlayerState.isRepeat = PlayerState.isShuffle = Boolean.FALSE;
        }
        updateToggleIcons();
        // Snapshot used by every later offline check; it is not refreshed while the activity
        // lives.
        PlayerState.wasOnline = NetworkUtils.getNetworkStatus(this).equalsIgnoreCase("ONLINE");

        // Reopened from the notification: nothing is reloaded, the screen repaints from the
        // playlist and index already in PlayerState and restarts both repaint loops; any failure
        // is only logged, leaving defaults on screen.
        if (PlayerState.isFromNotification) {
            try {
                updatePlayIcon(PlayerState.isPlaying);
                refreshTrackInfo(
                        PlayerState.playlist.get(PlayerState.currentIndex).getName(),
                        PlayerState.playlist.get(PlayerState.currentIndex).getCount(),
                        PlayerState.currentIndex + 1,
                        PlayerState.playlist.size(),
                        PlayerState.playlist.get(PlayerState.currentIndex).getAudioViews(),
                        PlayerState.playlist.get(PlayerState.currentIndex).getCanShowAuthInfo(),
                        "cat"
                );
                updateProgress();
                refreshCurrentImage();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (PlayerState.isArtistPlayAll) {
            if (NetworkUtils.getNetworkStatus(this).equalsIgnoreCase("ONLINE")) {
                loadArtistAudio();
            } else {
                Toast.makeText(this, getResources().getString(isEnglish ? R.string.player_no_audios : R.string.player_no_audios_tam), Toast.LENGTH_SHORT).show();
            }
        } else if (PlayerState.isClick) {
            if (NetworkUtils.getNetworkStatus(this).equalsIgnoreCase("ONLINE")) {
                loadingProgress.setVisibility(View.VISIBLE);
                playerLayout.setVisibility(View.GONE);
                backEnabled = false;
                Runnable startRunnable = () -> startPlaybackAt(audioIndex);

                startHandler.postDelayed(startRunnable, 1000);

            } else {
                Toast.makeText(this, getResources().getString(isEnglish ? R.string.player_no_internet_en : R.string.player_no_internet_ta), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (!NetworkUtils.getNetworkStatus(this).equalsIgnoreCase("ONLINE")) {
                Toast.makeText(this, getResources().getString(isEnglish ? R.string.player_no_internet_en : R.string.player_no_internet_ta), Toast.LENGTH_SHORT).show();
            }
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe to another page makes it the current track and immediately asks the
                // service to play it, so paging and track changes are the same action.
                imageIndex = 0;
                lastImageIndex = 0;
                PlayerState.currentIndex = position;
                playFirstAudio();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking happens only on release, not on each drag step, so one ACTION_SEEKTO is
                // sent per gesture; the bar position is scaled with the parsed "audio_duration"
                // into the "seekto" extra.
                int progress = seekBar.getProgress();
                try {
                    Intent intent = new Intent(MediaPlayerActivity.this, PlayerService.class);
                    intent.setAction("com.dranevia.tamilcalendar.action.ACTION_SEEKTO");
                    intent.putExtra("seekto", TimeUtils.toSeekPosition(progress, TimeUtils.parseDuration(PlayerState.playlist.get(PlayerState.currentIndex).getAudioViews())));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While backEnabled is false, Back is swallowed rather than passed to the default
        // handling.
        if (backEnabled) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the service only when nothing is playing, so audio left playing keeps running
        // after the screen closes.
        if (!PlayerState.isPlaying) {
            if (isMyServiceRunning(PlayerService.class)) {
                Intent service = new Intent(MediaPlayerActivity.this, PlayerService.class);
                service.setAction("com.dranevia.tamilcalendar.action.STOP");
                stopService(service);
            }
        }
        // Clearing this makes updateProgress and refreshCurrentImage stop reposting themselves.
        PlayerState.isPlayerVisible = Boolean.FALSE;
        if (startHandler != null) {
            startHandler.removeCallbacksAndMessages(null);
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }
        if (imageHandler != null) {
            imageHandler.removeCallbacksAndMessages(null);
        }
        if (showcaseHandler != null) {
            showcaseHandler.removeCallbacksAndMessages(null);
            showcaseHandler = null;
        }

        if (imageHandler != null) {
            imageHandler.removeCallbacksAndMessages(null);
        }

        if (showcaseView != null) {
            if (showcaseView.isShowing()) {
                showcaseView.dismiss();
            }
            showcaseView.recycle();
            showcaseView = null;
        }
        if (showcaseBuilder != null) {
            showcaseBuilder.clear();
            showcaseBuilder = null;
        }
        super.onDestroy();
        // Cancels any pending artist list request by its tag, so parseAudioList or
        // onAudioListError cannot run against the destroyed screen.
        VolleyManager.getInstance(MediaPlayerActivity.this).getRequestQueue().cancelAll("AUDIO_BY_ARTIST");
    }

    public void skipNext() {
        // An empty playlist and a lost connection both only show a toast; otherwise the SKIP
        // action is left to the service.
        if (PlayerState.playlist.size() > 0) {
            if (PlayerState.wasOnline && !NetworkUtils.getNetworkStatus(this).equalsIgnoreCase("ONLINE")) {
                Toast.makeText(this, getResources().getString(isEnglish ? R.string.player_no_audios : R.string.player_no_audios_tam), Toast.LENGTH_SHORT).show();
            } else {
                Intent serviceIntent = new Intent(MediaPlayerActivity.this, PlayerService.class);
                serviceIntent.setAction("com.dranevia.tamilcalendar.action.SKIP");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent);
                } else {
                    startService(serviceIntent);
                }
            }
        } else {
            Toast.makeText(this, getResources().getString(isEnglish ? R.string.player_no_audios : R.string.player_no_audios_tam), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks one service action: not yet started gives ACTION_FIRST, started and playing gives
     * PAUSE, started and paused gives ACTION_PLAY. The offline check guards only the two start
     * actions, so pausing always works; an empty playlist only shows "please wait".
     */
    public void togglePlayPause() {
        if (PlayerState.playlist.size() > 0) {
            Intent serviceIntent = new Intent(this, PlayerService.class);
            if (PlayerState.isStarted) {
                if (PlayerState.isPlaying) {
                    serviceIntent.setAction("com.dranevia.tamilcalendar.action.PAUSE");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(serviceIntent);
                    } else {
                        startService(serviceIntent);
                    }
                } else {
                    if (PlayerState.wasOnline && !NetworkUtils.getNetworkStatus(this).equalsIgnoreCase("ONLINE")) {
                        Toast.makeText(this, getResources().getString(isEnglish ? R.string.player_no_audios : R.string.player_no_audios_tam), Toast.LENGTH_SHORT).show();
                    } else {
                        serviceIntent.setAction("com.dranevia.tamilcalendar.action.ACTION_PLAY");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundService(serviceIntent);
                        } else {
                            startService(serviceIntent);
                        }
                    }
                }
            } else {
                if (PlayerState.wasOnline && !NetworkUtils.getNetworkStatus(this).equalsIgnoreCase("ONLINE")) {
                    Toast.makeText(this, getResources().getString(isEnglish ? R.string.player_no_audios : R.string.player_no_audios_tam), Toast.LENGTH_SHORT).show();
                } else {
                    serviceIntent.setAction("com.dranevia.tamilcalendar.action.ACTION_FIRST");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(serviceIntent);
                    } else {
                        startService(serviceIntent);
                    }
                }
            }
        } else {
            Toast.makeText(this, getResources().getString(isEnglish ? R.string.player_please_wait : R.string.player_please_wait_tam), Toast.LENGTH_SHORT).show();
        }
    }

    public void updatePlayIcon(Boolean isPlaying) {
        if (isPlaying) {
            playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.media_pause_main));
        } else {
            playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.media_play_main));
        }
    }

    /**
     * Writes PlayerState.isPlaying as the opposite of loading, so entering loading also stops both
     * repaint loops at their next tick. While loading, the play button is swapped for the buffer
     * spinner and rewind, skip and the seek bar are disabled.
     */
    public void setLoadingState(Boolean loading) {
        PlayerState.isPlaying = !loading;
        if (loading) {
            bufferProgress.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.INVISIBLE);
        } else {
            bufferProgress.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.media_pause_main));
        }
        rewindButton.setEnabled(!loading);
        skipButton.setEnabled(!loading);
        seekBar.setEnabled(!loading);
    }

    /**
     * Same guards as skipNext, sending REWIND instead.
     */
    public void rewindTrack() {
        if (PlayerState.playlist.size() > 0) {
            if (PlayerState.wasOnline && !NetworkUtils.getNetworkStatus(this).equalsIgnoreCase("ONLINE")) {
                Toast.makeText(this, getResources().getString(isEnglish ? R.string.player_no_audios : R.string.player_no_audios_tam), Toast.LENGTH_SHORT).show();
            } else {
                Intent serviceIntent = new Intent(MediaPlayerActivity.this, PlayerService.class);
                serviceIntent.setAction("com.dranevia.tamilcalendar.action.REWIND");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent);
                } else {
                    startService(serviceIntent);
                }
            }
            return;
        }
        Toast.makeText(this, getResources().getString(isEnglish ? R.string.player_no_audios : R.string.player_no_audios_tam), Toast.LENGTH_SHORT).show();
    }

    /**
     * Converts the player position against the track's parsed "audio_duration" into seek-bar
     * progress, then reposts itself every 1000 ms while playing and visible; once either flag is
     * false the loop ends and needs an outside call to restart.
     */
    public void updateProgress() {
        seekBar.setProgress(
                TimeUtils.toProgress(PlayerState.exoPlayer.getCurrentPosition(),
                        TimeUtils.parseDuration(
                                PlayerState.playlist.get(PlayerState.currentIndex).getAudioViews())));
        timeText.setText(TimeUtils.formatTime(PlayerState.exoPlayer.getCurrentPosition()));

        if (PlayerState.isPlaying && PlayerState.isPlayerVisible) {
            progressHandler.postDelayed(progressUpdateTask, 1000);
        }
    }

    /**
     * Resets the time label to 0:00 and the "n/total" counter, then rebuilds or refreshes the
     * pager and jumps to currentIndex without animation; aud_image is not read.
     */
    public void refreshTrackInfo(String title, String album_id, int position, int totalSongs, String artist, String aud_image, String isplaying) {
        timeText.setText("0:00");
        artistText.setText(artist);
        subtitleText.setText(album_id);
        titleText.setText(title);
        positionText.setText(position + "/" + totalSongs);
        // The second test passes for any non-empty isplaying; the only call shown passes "cat", so
        // that call always resets the adapter, recreating every page.
        if (!isplaying.equals(PlayerState.currentSource) || !isplaying.equals("")) {
            viewPager.setAdapter(pagerAdapter);
        } else {
            if (PlayerState.isPlayerVisible) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
        viewPager.setCurrentItem(PlayerState.currentIndex, false);
    }

    /**
     * Text-only version of refreshTrackInfo: it leaves the pager alone, for callers that set the
     * adapter themselves afterwards.
     */
    public void showTrackInfo(String title, String album_id, int position, int totalSongs, String artist, String aud_image, String isplaying) {
        timeText.setText("0:00");
        artistText.setText(artist);
        subtitleText.setText(album_id);
        titleText.setText(title);
        positionText.setText(position + "/" + totalSongs);
    }

    /**
     * Flips the shared flag and swaps the icon to the matching drawable; nothing is sent to the
     * service here.
     */
    public void toggleShuffle() {
        if (PlayerState.isShuffle) {
            PlayerState.isShuffle = Boolean.FALSE;
            shuffleButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.otc_shuffle_main));
        } else {
            PlayerState.isShuffle = Boolean.TRUE;
            shuffleButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.otc_shuffle_main_selected));
        }
    }

    public void toggleRepeat() {
        if (PlayerState.isRepeat) {
            PlayerState.isRepeat = Boolean.FALSE;
            repeatButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.otc_loop_main));
        } else {
            PlayerState.isRepeat = Boolean.TRUE;
            repeatButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.otc_loop_main_selected));
        }
    }

    /**
     * Paints both icons from the current PlayerState flags without changing them.
     */
    public void updateToggleIcons() {
        if (PlayerState.isRepeat) {
            repeatButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.otc_loop_main_selected));
        } else {
            repeatButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.otc_loop_main));
        }
        if (PlayerState.isShuffle) {
            shuffleButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.otc_shuffle_main_selected));
        } else {
            shuffleButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.otc_shuffle_main));
        }
    }

    /**
     * Builds a new dialog on each open; its local seekBar shadows the playback seek bar field.
     */
    private void showVolumeDialog() {
        Dialog dialog = new Dialog(MediaPlayerActivity.this);
        dialog.setContentView(R.layout.dialog_advanced_settings);
        dialog.setTitle(getResources().getString(R.string.player_volume_level));
        AppCompatSeekBar seekBar = dialog.findViewById(R.id.checkboxSeekArc);
        seekBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        // The bar's range is 0 to the device's maximum music volume, so progress values are volume
        // steps.
        seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Attached after setProgress, so opening the dialog does not write the volume; each later
        // change, including every step of a drag, sets the stream volume and stores it in
        // PlayerState.volumeLevel.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                PlayerState.volumeLevel = progress;
                // Flag 0 sets the volume without showing the system volume panel or playing a
                // sound.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });
        dialog.show();
        // Window layout is set after show so the dialog spans the screen width.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the spinner, then POSTs the app, user and artist_id fields; success goes to
     * parseAudioList and failure to onAudioListError, both on the main thread.
     */
    public void loadArtistAudio() {
        loadingProgress.setVisibility(View.VISIBLE);
        playerLayout.setVisibility(View.GONE);
        String endpoint = new UrlProvider(MediaPlayerActivity.this).getUrlForKey("OTC") + "/apps_v1/api/get_audio_playall.php";
        // Method 1 is POST
        StringRequest audioListRequest = new StringRequest(1, endpoint,
                response -> parseAudioList(response),
                error -> onAudioListError(error)) {
            @Override
            protected Map getParams() {
                UserInfoProvider infoProvider = new UserInfoProvider(MediaPlayerActivity.this);
                Map params = new HashMap();
                params.put("appDetails", infoProvider.getAppInfoJson());
                params.put("userDetails", infoProvider.getUserInfoJson());
                params.put("artist_id", artistId);
                return params;
            }
        };
        // The tag lets onDestroy cancel this request if the screen closes before a reply.
        VolleyManager.getInstance(MediaPlayerActivity.this).addRequestWithTag(audioListRequest, "AUDIO_BY_ARTIST");
    }

    /**
     * Replaces the shared playlist with the server's list, then starts the first track through
     * AudioLoadTask; the outer catch only logs.
     */
    private void parseAudioList(String response) {
        try {
            // Cleared before anything else, so an empty reply, bad JSON or a network error leaves
            // the player with no tracks.
            PlayerState.playlist.clear();
            loadingProgress.setVisibility(View.GONE);
            playerLayout.setVisibility(View.VISIBLE);
            boolean responseEmpty = response == null || response.isEmpty();
            if (responseEmpty) {
                Toast.makeText(MediaPlayerActivity.this, getResources().getString(isEnglish ? R.string.player_no_audios : R.string.player_no_audios_tam), Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject rootObject = new JSONObject(response);
                    // Expects {"data":{"list":[...]}}; a missing key throws JSONException and
                    // leads to the empty state and toast.
                    JSONArray audioList = rootObject.getJSONObject("data").getJSONArray("list");
                    for (int i = 0, count = audioList.length(); i < count; i++) {
                        AudioArtist audioItem = new AudioArtist();
                        JSONObject itemObject = audioList.getJSONObject(i);
                        // Every field is read with getString, so one missing key in one entry
                        // aborts the loop; entries added before it stay in the playlist.
                        String audioId = itemObject.getString("audio_id");
                        JSONObject infoObject = itemObject.getJSONObject("audio_info");
                        String audioInfoJson = infoObject.toString();
                        String description = infoObject.getString("audio_desc");
                        String totalPlays = itemObject.getString("audio_can_show_info");
                        String dateLabel = itemObject.getString("audio_total_views");
                        String title = itemObject.getString("audio_title");
                        String tags = itemObject.getString("audio_artist");
                        String duration = itemObject.getString("audio_duration");
                        String thumbImage = itemObject.getString("audio_t_img");
                        String zoomImage = itemObject.getString("audio_z_img");
                        String audioUrl = itemObject.getString("audio_url");
                        String imageSequenceJson = itemObject.getString("audio_img_seq");
                        String pageSettings = itemObject.getString("audio_dp_details");
                        String trackingUrl = itemObject.getString("audio_tracking_url");
                        String apiToken = itemObject.getString("audio_api_cantrack");
                        String appToken = itemObject.getString("audio_a_cantrack");
                        String appData = itemObject.getString("audio_a_data");

                        // Setter names do not match the JSON fields; other methods rely on this
                        // mapping, e.g. getAudioViews holds "audio_duration", getCanShowAuthInfo
                        // holds "audio_z_img" and getDescription holds "audio_img_seq".
                        audioItem.setContact(appToken);
                        audioItem.setEmail(appData);
                        audioItem.setCanTrackAuthInfo(trackingUrl);
                        audioItem.setUrl(apiToken);
                        audioItem.setPageSettings(pageSettings);
                        audioItem.setArtistId(audioId);
                        audioItem.setSortKey(audioInfoJson);
                        audioItem.setArtistUrl(description);
                        audioItem.setShowTrackInfo(totalPlays);
                        audioItem.setSubtitle(dateLabel);
                        audioItem.setName(title);
                        audioItem.setCount(tags);
                        audioItem.setAudioViews(duration);
                        audioItem.setImage(thumbImage);
                        audioItem.setCanShowAuthInfo(zoomImage);
                        audioItem.setAnalyticsValue(audioUrl);
                        audioItem.setDescription(imageSequenceJson);

                        PlayerState.playlist.add(audioItem);
                    }
                    // Called before the size check so the controls are hidden even when the list
                    // came back empty.
                    updateNavigationButtons();
                    int itemCount = PlayerState.playlist.size();
                    // A non-empty list always starts at track 0, whatever audioIndex the intent
                    // carried.
                    if (itemCount > 0) {
                        int currentPos = 0;
                        PlayerState.currentIndex = currentPos;
                        showTrackInfo(PlayerState.playlist.get(PlayerState.currentIndex).getName(), PlayerState.playlist.get(PlayerState.currentIndex).getName(), PlayerState.currentIndex + 1, PlayerState.playlist.size(), PlayerState.playlist.get(PlayerState.currentIndex).getAudioViews(), PlayerState.playlist.get(PlayerState.currentIndex).getCanShowAuthInfo(), "home");
                        new AudioLoadTask().execute();
                    } else {
                        showEmptyState();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    showEmptyState();
                    Toast.makeText(MediaPlayerActivity.this, getResources().getString(isEnglish ? R.string.player_no_audios : R.string.player_no_audios_tam), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the empty state and a toast, then closes the screen in every case, even if showing
     * them threw.
     */
    private void onAudioListError(VolleyError error) {
        try {
            showEmptyState();
            Toast.makeText(this, getResources().getString(isEnglish ? R.string.player_no_audios : R.string.player_no_audios_tam), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finish();
    }

    /**
     * Looks up the current page by its position tag and loads the slideshow image for the current
     * playback second. The loop reposts every 5000 ms while playing and visible, and removing
     * pending callbacks first keeps repeated calls from stacking extra timers.
     */
    public void refreshCurrentImage() {
        if (PlayerState.isPlaying && PlayerState.isPlayerVisible) {
            View currentView = viewPager.findViewWithTag(PlayerState.currentIndex);
            if (currentView != null) {
                String imageUrl = findImageForPosition(PlayerState.exoPlayer.getCurrentPosition(), PlayerState.playlist.get(PlayerState.currentIndex).getDescription());
                // An empty result leaves the image as it is, for example a track without an image
                // sequence.
                if (!imageUrl.isEmpty()) {
                    ImageView imageView = currentView.findViewById(R.id.ivAlbumArt);
                    imageLoader.displayImage(imageUrl, imageView, imageOptions);
                }
            }
            imageHandler.removeCallbacksAndMessages(null);
            imageHandler.postDelayed(imageUpdateTask, 5000L);
        }
    }

    // Returns the slideshow image whose start/end range (seconds) covers the playback position
    public String findImageForPosition(long positionMs, String imageJson) {
        // A null sequence, an empty array or a parse error gives "", which refreshCurrentImage
        // treats as keep the current image.
        if (imageJson == null) {
            return "";
        }

        String resultUrl = "";

        try {
            JSONArray imageArray = new JSONArray(imageJson);
            int count = imageArray.length();

            if (count == 0) {
                return "";
            }

            // Milliseconds become whole seconds, and ranges are inclusive at both ends. Example:
            // 65000 ms gives 65; with entries [0..30] and [31..90], index 1 matches.
            int position = (int) positionMs / 1000;
            for (int i = 0; i < count; i++) {
                try {
                    JSONObject imageEntry = imageArray.getJSONObject(i);

                    int start = imageEntry.getInt("start");
                    int end = imageEntry.getInt("end");

                    if (position >= start && position <= end) {
                        resultUrl = imageEntry.getString("img");
                        imageIndex = i;

                        // If the matched entry differs from the last one returned, it returns at
                        // once and records it. If it is the same, the URL is kept and scanning
                        // continues, so with overlapping ranges the last match wins.
                        if (i != lastImageIndex) {
                            String finalUrl = imageEntry.getString("img");
                            lastImageIndex = imageIndex;
                            return finalUrl;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "";
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultUrl;
    }

    /**
     * Runs 1000 ms after onCreate for the tap path: it re-enables Back first, then rechecks the
     * network before showing the player. The index comes from the intent and is not range-checked
     * here; an out-of-range value throws and is only logged, leaving the spinner visible.
     */
    private void startPlaybackAt(int index) {
        try {
            backEnabled = true;
            if (NetworkUtils.getNetworkStatus(this).equalsIgnoreCase("ONLINE")) {
                loadingProgress.setVisibility(View.GONE);
                playerLayout.setVisibility(View.VISIBLE);
                PlayerState.currentIndex = index;
                showTrackInfo(PlayerState.playlist.get(PlayerState.currentIndex).getName(), PlayerState.playlist.get(PlayerState.currentIndex).getName(), PlayerState.currentIndex + 1, PlayerState.playlist.size(), PlayerState.playlist.get(PlayerState.currentIndex).getAudioViews(), PlayerState.playlist.get(PlayerState.currentIndex).getCanShowAuthInfo(), "home");
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(PlayerState.currentIndex, false);
                playFirstAudio();
            } else {
                Toast.makeText(this, getResources().getString(isEnglish ? R.string.player_no_internet_en : R.string.player_no_internet_ta), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the spinner, header and player and shows the empty and error views; the title uses the
     * no-internet text whatever the cause.
     */
    public void showEmptyState() {
        loadingProgress.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        playerLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
        TextView emptyStateTitleText = findViewById(R.id.empty_state_titleText);
        TextView emptyStateSubText = findViewById(R.id.empty_state_subText);
        emptyStateTitleText.setText(getResources().getString(isEnglish ? R.string.player_no_internet_en : R.string.player_no_internet_ta));
        emptyStateSubText.setText(getResources().getString(isEnglish ? R.string.try_empty_state : R.string.try_empty_state_tam));
    }

    /**
     * Builds one album-art page per playlist entry; getCount reads the shared playlist size each
     * time, so the list must not change without the pager being told.
     */
    private class AudioPagerAdapter extends PagerAdapter {

        private final LayoutInflater inflater;

        AudioPagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return PlayerState.playlist.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.fragment_audio_image, view, false);
            // The position tag is what refreshCurrentImage uses to find the current page again.
            imageLayout.setTag(position);
            ImageView imageView = imageLayout.findViewById(R.id.ivAlbumArt);
            ProgressBar spinner = imageLayout.findViewById(R.id.tourImgLoader);
            // Shows each track's "audio_z_img" URL; the slideshow later replaces it on the current
            // page.
            imageLoader.displayImage(PlayerState.playlist.get(position).getCanShowAuthInfo(), imageView, imageOptions);
            spinner.setVisibility(View.GONE);
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of reusing them,
            // so pages always match the current playlist.
            return POSITION_NONE;
        }
    }

    /**
     * doInBackground delegates to computeResult off the main thread, and onPostExecute hands the
     * result to handleResult on the main thread, where views may be touched.
     */
    private class AudioLoadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String computeResult(String... params) {
            return "1";
        }

        protected void handleResult(String result) {
            // computeResult always returns "1", so this branch always runs: it sets the adapter,
            // jumps to currentIndex and starts the first track.
            if (result.equals("1")) {
                viewPager.setAdapter(pagerAdapter);
                viewPager.setCurrentItem(PlayerState.currentIndex, false);
                playFirstAudio();
            } else {
                Toast.makeText(MediaPlayerActivity.this, getResources().getString(isEnglish ? R.string.player_no_internet_en : R.string.player_no_internet_ta), Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(result);
        }

        @Override
        protected final String doInBackground(String... args) {
            return computeResult(args);
        }

        @Override
        protected final void onPostExecute(final String result) {
            handleResult(result);
        }
    }

    /**
     * Posted once by scheduleShowcase; it builds the tour and drops any other pending showcase
     * posts.
     */
    private void showShowcaseDelayed() {
        ShowCaseView();
        showcaseHandler.removeCallbacksAndMessages(null);
    }

    // Advances the showcase tour to the next highlighted view, or ends it after the last one
    private void onShowcaseNext(View[] viewStops, String[] textStops, View v) {
        // The three ids match the views looked up in ShowCaseCircleView. Clicks on the first two advance
        // the tour; the third ends it without building a new step. textStops[0] is the second
        // stop's text and textStops[1] the third's.
        int id = v.getId();
        // Dismissing each stop hides that stop's view with GONE before the tour moves on, so after
        // the first two steps the shuffle and repeat views stay gone for this screen.
        boolean isFirstStop = id == R.id.shuffle;
        if (isFirstStop) {
            viewStops[0].setVisibility(View.GONE);
            showcaseBuilder.setTargetView(viewStops[1])
                    .setContentText(textStops[0])
                    .setViewAlignType("right")
                    .setViewPosition("BOTTOM")
                    .setCircleReduceSize(3)
                    .build();
        } else if (id == R.id.loop) {
            viewStops[1].setVisibility(View.GONE);
            showcaseBuilder.setTargetView(viewStops[2])
                    .setContentText(textStops[1])
                    .setViewAlignType("center")
                    .setViewPosition("TOP")
                    .setGravity(ShowCaseCircleView.Gravity.center)
                    .build();
        } else if (id == R.id.volume) {
            if (showcaseView != null && showcaseView.isShowing()) {
                showcaseView.dismiss();
            }
            if (showcaseBuilder != null) {
                showcaseBuilder.clear();
            }
            return;
        }
        // Builds and shows the next step from the builder just reconfigured above; the last stop
        // returns early and never reaches this.
        showcaseView = showcaseBuilder.build();
        showcaseView.show();
    }

    /**
     * Starts a three-stop tour on shuffle, repeat and volume. The first step shows text3 on
     * shuffle, and each dismissal calls onShowcaseNext to move to the next stop.
     */
    public void ShowCaseView() {
        try {
            View item1 = findViewById(R.id.shuffle);
            View item2 = findViewById(R.id.loop);
            View item3 = findViewById(R.id.volume);
            final View[] viewStops = new View[]{item1, item2, item3};
            String text1;
            String text2;
            String text3;
            if (isEnglish) {
                text1 = getString(R.string.a_player_3);
                text2 = getString(R.string.a_audio_2);
                text3 = getString(R.string.a_audio_1);
            } else {
                text1 = getString(R.string.a_player_3_tam);
                text2 = getString(R.string.a_audio_2_tam);
                text3 = getString(R.string.a_audio_1_tam);
            }
            // Stored out of order on purpose: text2 is shown on the repeat stop and text1 on the
            // volume stop, matching how onShowcaseNext reads this array.
            final String[] textStops = new String[]{text2, text1};
            showcaseBuilder = new ShowCaseBuilder(this)
                    .setViewAlignType("left")
                    .setViewPosition("BOTTOM")
                    .setCircleReduceSize(3)
                    .setContentText(text3)
                    .setGravity(ShowCaseCircleView.Gravity.auto)
                    .setDismissType(ShowCaseCircleView.DismissType.anywhere)
                    .setTargetView(viewStops[0])
                    .setDismissListener((v) -> onShowcaseNext(viewStops, textStops, v));
            showcaseView = showcaseBuilder.build();
            showcaseView.show();
            // Written on success and on failure, so the tour is attempted at most once per install
            // unless the preference is reset.
            prefs.edit().putBoolean("CAN_SHOW_SHOWCASE_PLAYER", false).apply();
        } catch (Exception ex) {
            prefs.edit().putBoolean("CAN_SHOW_SHOWCASE_PLAYER", false).apply();
            ex.printStackTrace();
        }
    }

    /**
     * Called whenever the playlist has more than one track; it shows the tour only while the
     * preference allows it and waits one second so the controls are laid out first.
     */
    public void scheduleShowcase() {
        // Defaults to true, so the tour is offered until ShowCaseCircleView runs once.
        boolean canShow = prefs.getBoolean("CAN_SHOW_SHOWCASE_PLAYER", true);
        if (canShow) {
            // Any earlier handler and its pending post are dropped, so repeated calls schedule a
            // single tour.
            if (showcaseHandler != null) {
                showcaseHandler.removeCallbacksAndMessages(null);
                showcaseHandler = null;
            }
            showcaseHandler = new android.os.Handler();
            showcaseHandler.postDelayed(this::showShowcaseDelayed, 1000L);
        }
    }
}
