/*
 * Plays one audio item described by a JSON string from the launching intent, while SongService
 * does the actual playback. onCreate parses that JSON into fields, may report a play count to a
 * server in the background, and wires the buttons to PlaybackControl. It then either starts the
 * service or, when restored with the service still running, only resyncs the controls. The service
 * sends position updates through PlayerState.progressHandler, which this activity installs, and
 * calls back into the static views through resetProgress and updatePlayButton, so those views must
 * be set before the service reaches them. PlayerState holds the state shared by the activity, the
 * service and the notification receiver.
 */
package com.dranevia.tamilcalendar.player;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.AppIdProvider;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.HttpRequester;
import com.dranevia.utils.UrlProvider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AndroidMediaPlayer extends BaseActivity {

    private SharedPreferences preferences;
    /**
     * isEnglish chooses the layout, the language of the offline toast and the lang parameter sent
     * with the count update.
     */
    private boolean isEnglish;
    /**
     * These are static so SongService can attach its seek listener to this bar and so the static
     * resetProgress and updatePlayButton can reach the views; they stay null if onCreate finished
     * early while offline.
     */
    public static SeekBar playbackSeekBar;
    private static TextView currentDurationLabel;
    private TextView totalDurationLabel;
    private TextView songNameView;
    private TextView subtitleView;
    static ProgressBar progressBar;
    ImageView nextButton;
    ImageView previousButton;

    private static ImageView playButton;
    /**
     * Filled from the item JSON by parseItemJson; startPlayback hands audioUrl, notificationTitle
     * and notificationSubTitle to PlayerState for the service and notification.
     */
    private String audioUrl;
    private String title;
    private String subTitle;
    private String imageUrl;
    private String notificationTitle;
    private String notificationSubTitle;
    private ImageView albumArt;
    private String code;

    public String defaultFlag = "N";
    private String audioType;
    private String countUpdateOn;
    private String canUpdateCount;
    private String itemMap;
    private String categoryCode;
    private String author;
    private String tracker;

    // Image swapping
    private DisplayImageOptions imageOptions = null;
    private ImageLoader imageLoader = null;
    /**
     * Raw JSON array of objects with integer start and end seconds and an img URL; onCreate parses
     * it once into imageSequence.
     */
    private String imageSequenceJson = null;
    private JSONArray imageSequence;
    private int sequenceCount = 0;
    private int currentIndex = 0;
    /**
     * Starts at -1 so the first matching segment always differs from lastIndex and its image gets
     * loaded.
     */
    private int lastIndex = -1;
    /**
     * Scratch values for the segment currently being checked in showImageForTime.
     */
    private int segmentStart;
    private int segmentEnd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        isEnglish = preferences.getBoolean("ENGLISH_VIEW", false);
        if (!isEnglish) {
            setContentView(R.layout.music_player_layout);
        } else {
            setContentView(R.layout.music_player_layout_en);
        }



        // checkNetworkStatus also shows a toast when offline; any status other than ONLINE closes
        // the activity without touching the service.
        if (checkNetworkStatus().equalsIgnoreCase("ONLINE")) {
            progressBar = findViewById(R.id.media_progress);

            AnalyticsTracker pageVisitLogger = new AnalyticsTracker(this);
            pageVisitLogger.logUnused("AUDIO_PLAYER");

            // On recreation the item comes from the saved bundle instead of the intent, and the
            // count update is skipped, so a rotation does not report a second play.
            if (savedInstanceState != null) {
                audioType = savedInstanceState.getString("audioType", audioType);
                itemMap = savedInstanceState.getString("itemMap", itemMap);
                parseItemJson();
            } else {
                itemMap = getIntent().getStringExtra("itemMap");
                audioType = getIntent().getStringExtra("audioType");
                parseItemJson();
                // The count is reported only on a fresh launch and only when the item's aCntCanUpd
                // value is Y, compared case-insensitively.
                if ("Y".equalsIgnoreCase(canUpdateCount)) {
                    new UpdateCountTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            // A missing imgSequence key leaves this null, and a malformed array leaves
            // sequenceCount at 0; either way the album art stays on imageUrl.
            if (imageSequenceJson != null && !imageSequenceJson.isEmpty()) {
                try {
                    imageSequence = new JSONArray(imageSequenceJson);
                    sequenceCount = imageSequence.length();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The loader is a process-wide singleton, so it is initialised only on first use.
            imageLoader = ImageLoader.getInstance();
            if (!imageLoader.isInited())
                imageLoader.init(ImageLoaderConfiguration.createDefault(this));
            // The placeholder covers loading, an empty URL and a failed load; memory and disk
            // caching let segment images that come round again in showImageForTime be served from
            // cache.
            imageOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnLoading(R.drawable.player_holder)
                    .showImageForEmptyUri(R.drawable.player_holder)
                    .showImageOnFail(R.drawable.player_holder)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheOnDisk(true)
                    .build();

            albumArt=findViewById(R.id.mp3Image);
            imageLoader.displayImage(imageUrl, albumArt, imageOptions);
            playButton = findViewById(R.id.play_btn);
            nextButton = findViewById(R.id.next);
            previousButton = findViewById(R.id.previous);
            playbackSeekBar = findViewById(R.id.seekBar);
            songNameView = findViewById(R.id.songName);
            subtitleView = findViewById(R.id.songsubtitle);
            currentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
            totalDurationLabel = findViewById(R.id.songTotalDurationLabel);

            songNameView.setText(title);
            // trim removes the joining space when author or subTitle is empty.
            subtitleView.setText((subTitle + " " + author).trim());
            songNameView.setSelected(true);

            // For Forward and Rewind
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlaybackControl.forward();
                }
            });

            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlaybackControl.rewind();
                }
            });

            // Playback starts on a fresh launch, or after recreation if the service has since
            // stopped. Otherwise the service is still playing this item, and the controls are
            // synced only once it has prepared.
            if (savedInstanceState == null || !ServiceUtils.isServiceRunning(SongService.class.getName(), getApplicationContext())) {
                startPlayback();
            } else if (PlayerState.isPrepared) {
                progressBar.setVisibility(View.GONE);
                updatePlayButton();
            }

            // While the service is alive, the button toggles play and pause and records whether
            // the user chose the pause, which SongService's focus listener checks before resuming.
            // Once the service is gone, the button shows the spinner and starts the service again.
            playButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (ServiceUtils.isServiceRunning(SongService.class.getName(), getApplicationContext())) {
                        if (PlayerState.isPaused) {
                            PlayerState.pausedByUser = false;
                            PlaybackControl.play(getApplicationContext());
                        } else {
                            PlayerState.pausedByUser = true;
                            PlaybackControl.pause(getApplicationContext());
                        }
                        updatePlayButton();
                    } else {
                        playButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        startPlayback();
                    }
                }
            });

            // msg.obj is the Integer[3] built by SongService's progressRunnable: position in ms,
            // duration in ms and percent played. For example, {30000, 120000, 25} sets both labels
            // through ServiceUtils.formatTime, puts the bar at 25 and picks the image for second
            // 30.
            PlayerState.progressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    Integer[] progressInfo = (Integer[]) msg.obj;
                    currentDurationLabel.setText(ServiceUtils.formatTime(progressInfo[0]));
                    totalDurationLabel.setText(ServiceUtils.formatTime(progressInfo[1]));
                    playbackSeekBar.setProgress(progressInfo[2]);
                    showImageForTime(progressInfo[0]);
                }
            };
        } else {
            finish();
        }
    }

    /**
     * Called by SongService when playback prepares or completes; it needs the static views that
     * onCreate sets.
     */
    public static void resetProgress() {
        playbackSeekBar.setProgress(0);
        currentDurationLabel.setText("00:00");
    }

    /**
     * Every key is read with getString, which throws on a missing key. Because all reads share one
     * try, a missing key leaves that field and every later one unset, while earlier fields keep
     * their values.
     */
    private void parseItemJson() {
        try {
            JSONObject jObj = new JSONObject(itemMap);

            if (jObj != null) {
                audioUrl = jObj.getString("audioUrl");
                title = jObj.getString("title");
                subTitle = jObj.getString("subTitle");
                imageUrl = jObj.getString("z_img");
                code = jObj.getString("code");
                notificationTitle = jObj.getString("n_title");
                notificationSubTitle = jObj.getString("n_subTitle");
                countUpdateOn = jObj.getString("aCntUpdOn");
                canUpdateCount = jObj.getString("aCntCanUpd");
                imageSequenceJson = jObj.getString("imgSequence");
                categoryCode = jObj.getString("catCode");
                author = jObj.getString("author");
                tracker = jObj.getString("tracker");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes the item to PlayerState before the service reads it. A null URL stops the service
     * and closes the activity, and an empty URL does nothing further. Otherwise a stopped service
     * is started and its onStartCommand plays PlayerState.songUrl, while a running service is told
     * through songChangeHandler to load the new URL.
     */
    private void startPlayback() {
        PlayerState.pausedByUser = false;
        PlayerState.songUrl = audioUrl;
        PlayerState.songTitle = notificationTitle;
        PlayerState.songSubtitle = notificationSubTitle;
        PlayerState.isPaused = false;
        if (PlayerState.songUrl != null) {
            boolean isServiceRunning = ServiceUtils.isServiceRunning(SongService.class.getName(), getApplicationContext());
            if (!PlayerState.songUrl.equalsIgnoreCase("")) {
                if (!isServiceRunning) {
                    startService(new Intent(getApplicationContext(), SongService.class));
                } else {
                    PlayerState.songChangeHandler.sendMessage(PlayerState.songChangeHandler.obtainMessage());
                }
            }
        } else {
            stopService(new Intent(this, SongService.class));
            this.finish();
        }


    }


    /**
     * Once playback is prepared, this leaves the service playing in the background; if it is still
     * preparing, the service is stopped so sound does not start after the user has left.
     */
    public void finishWebView(View view) {
        if (PlayerState.isPrepared) {
            this.finish();
        } else {
            stopService(new Intent(this, SongService.class));
            this.finish();
        }
    }

    /**
     * Static so the service and the notification receiver can call it. It makes the button visible
     * and shows the next action: play while paused, pause while playing. It needs playButton to
     * have been set by onCreate.
     */
    public static void updatePlayButton() {
        playButton.setVisibility(View.VISIBLE);

        if (PlayerState.isPaused) {
            playButton.setImageResource(R.drawable.audio_play_button_192x192);
        } else {
            playButton.setImageResource(R.drawable.audio_pause_button_192x192);
        }
    }

    /**
     * These two keys are what onCreate reads back on recreation; everything else is derived again
     * by parseItemJson.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("audioType", audioType);
        outState.putString("itemMap", itemMap);
    }

    /**
     * time is the playback position in ms, compared in whole seconds against inclusive segment
     * bounds. With segments 0-10 and 11-20, time 12500 gives second 12, matches index 1, loads its
     * image and stops the loop. The next tick at 13500 matches index 1 again, which equals
     * lastIndex, so nothing is reloaded. A segment that fails to parse is skipped.
     */
    public void showImageForTime(int time) {
        System.gc();
        int currentTime = time / 1000;
        if (sequenceCount != 0) {
            for (int j = 0; j < sequenceCount; ++j) {
                try {
                    JSONObject singleSeq = imageSequence.getJSONObject(j);
                    segmentStart = singleSeq.getInt("start");
                    segmentEnd = singleSeq.getInt("end");
                    if (currentTime >= segmentStart && currentTime <= segmentEnd) {
                        currentIndex = j;
                        if (currentIndex != lastIndex) {
                            imageLoader.displayImage(singleSeq.getString("img"), albumArt, imageOptions);
                            lastIndex = currentIndex;
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Follows the same rule as finishWebView: keep the service only once it has prepared.
     */
    @Override
    public void onBackPressed() {
        if (PlayerState.isPrepared) {
            this.finish();
        } else {
            stopService(new Intent(this, SongService.class));
            this.finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        System.gc();
    }

    /**
     * Posts the item's counters without reading the response, so doInBackground returns null and
     * the onUpdateResult hook receives null.
     */
    private class UpdateCountTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

            List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
            HttpRequester httpRequestHelper = new HttpRequester();
            postParameters.add(new BasicNameValuePair("code", code));
            postParameters.add(new BasicNameValuePair("audioType", audioType));
            postParameters.add(new BasicNameValuePair("aCntUpdOn", countUpdateOn));
            postParameters.add(new BasicNameValuePair("catCode", categoryCode));
            postParameters.add(new BasicNameValuePair("tracker", tracker));
            // v carries the app's version code from CalendarApp.
            postParameters.add(new BasicNameValuePair("v", String.valueOf(CalendarApp.getAppVersionCode())));

            if (!isEnglish) {
                postParameters.add(new BasicNameValuePair("lang", "tm"));
            } else {
                postParameters.add(new BasicNameValuePair("lang", "en"));
            }

            UrlProvider config = new UrlProvider(AndroidMediaPlayer.this);
            // The host comes from UrlProvider under the key OTC, and a fixed API path is appended
            // to it.
            String postURL = config.resolveUrl("OTC") + "/apps/api/audio_cntupdate.php";
            httpRequestHelper.executeRequest(postURL, "POST", postParameters);
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            onUpdateResult(result);
        }

        protected void onUpdateResult(ArrayList<HashMap<String, String>> updateResult) {

        }
    }


    /**
     * Shows a toast in the chosen language only for OFFLINE and returns the status unchanged for
     * onCreate to test; isEnglish must already be read, as onCreate does first.
     */
    private String checkNetworkStatus(){
        String status = NetworkUtils.getNetworkStatus(this);
        if (status.equalsIgnoreCase("OFFLINE")) {
            if (!isEnglish) {
                Toast.makeText(this, getResources().getString(R.string.network_problem_tm_toast), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getResources().getString(R.string.network_problem_en), Toast.LENGTH_SHORT).show();
            }
        }
        return status;
    }

}
