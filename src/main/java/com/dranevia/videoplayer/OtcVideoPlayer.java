/*
 * Plays one YouTube video in a full activity. The video id, description and ad mode come from the
 * launching intent's extras or, after recreation, from the saved state. The API key and the
 * ad-free flags come from default shared preferences. For users who are not ad-free, a delayed
 * interstitial step runs after five seconds and an exit ad step runs on leaving, both only when
 * exitAdMode is 1. The back key and the close button finish the activity only once a player
 * callback has run or no video id was given, and leaving first clears the handler's pending
 * runnables.
 */
package com.dranevia.videoplayer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.LocaleHelper;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class OtcVideoPlayer extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {
    private String youtubeApiKey = "";
    private String videoId = "455R83rAUCU";
    private String videoDescription="";
    /**
     * 1 enables both the delayed and the exit interstitial calls; any other value disables them.
     */
    private int exitAdMode=0;
    Handler handler=new Handler();
    /**
     * True when either the YEARLY_SUBSCRIPTION or the IS_DONATED preference is set; then no ad
     * step is scheduled or run.
     */
    private boolean isAdFree;
    AnalyticsTracker adManager;
    /**
     * Both init callbacks set this, as does onCreate when there is no video id, so the back key
     * stays blocked only until the player has either started or failed.
     */
    private boolean playerInitialized=false;

    /**
     * Exceptions from the ad call are printed and swallowed, so onBackPressed still reaches
     * finish().
     */
    private void showExitAd(){
        if (exitAdMode==1){
            try {
                BaseActivity adHelper=new BaseActivity() {};
                adHelper.LoadModuleInterstitialAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        playerInitialized=true;
        // When the player restored its own state the video is not reloaded, so the restored
        // playback is kept rather than started over.
        if (!wasRestored) {
            youTubePlayer.loadVideo(videoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        playerInitialized=true;
        Toast.makeText(getApplicationContext(),"Failed to play video",Toast.LENGTH_LONG).show();
    }


/**
 * Runs once, 5000 ms after onCreate; removeCallbacksAndMessages(null) then clears anything else
 * still queued on this shared handler.
 */
public void scheduleAdTimeout(){
    handler.postDelayed(new Runnable() {
        @Override
        public void run() {
            if (exitAdMode==1){
                BaseActivity adHelper=new BaseActivity() {};
                adHelper.InitiateModuleInterstitialAd();
            }
            handler.removeCallbacksAndMessages(null);

        }
    },5000);
}
    @Override
    public void onBackPressed() {

       // Back does nothing until a player callback has run or there is no video id. Pending delayed loads are removed
       // first, so none runs after finish().
       if (playerInitialized){
           if (handler!=null) {
               handler.removeCallbacksAndMessages(null);
           }
               if (!isAdFree){
                   showExitAd();
               }
               finish();

       }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper localeHelper=new LocaleHelper(this);
        localeHelper.applyLocale(getResources().getConfiguration());
        setContentView(R.layout.otc_videoplayer);

        // Saved state wins over the intent, so a recreated activity keeps the video it was
        // showing; the keys match onSaveInstanceState.
        if(savedInstanceState != null){
            videoId = savedInstanceState.getString("VIDEO_ID");
            videoDescription=savedInstanceState.getString("VIDEO_DESC");
            exitAdMode=savedInstanceState.getInt("exitAds");
        }else{
            // Expects extras named code, desc and exitAds; a missing exitAds reads as 0, which
            // disables the ad steps.
            Bundle bundle = getIntent().getExtras();
            videoId=bundle.getString("code");
            videoDescription=bundle.getString("desc");
            exitAdMode=bundle.getInt("exitAds");
        }
        adManager=new AnalyticsTracker(this);
        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(this);
        youtubeApiKey=sharedPreferences.getString("otc_youtube_api_key","");
        isAdFree=sharedPreferences.getBoolean("YEARLY_SUBSCRIPTION",false);
        if (!isAdFree){
            isAdFree=sharedPreferences.getBoolean("IS_DONATED",false);
        }
        if (!isAdFree){
            scheduleAdTimeout();
        }

        // With no video id the back gate opens at once, since no player callback will ever set it.
        if(videoId == null || videoId.isEmpty()){
            playerInitialized=true;
            Toast.makeText(getApplicationContext(),"Failed to play video",Toast.LENGTH_LONG).show();
        } else{
            TextView videoDesc=findViewById(R.id.video_desc);
            videoDesc.setText(videoDescription.trim());
            try {
                // Without a key the activity closes immediately, and the pending ad timeout is
                // removed so it cannot run after finish().
                if(youtubeApiKey == null || youtubeApiKey.isEmpty()){
                    Toast.makeText(getApplicationContext(),"Failed to play video",Toast.LENGTH_LONG).show();
                    handler.removeCallbacksAndMessages(null);
                    finish();
                }else {
                    ((YouTubePlayerView)findViewById(R.id.youtube_view))
                            .initialize(youtubeApiKey, this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ImageView close=findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routed through onBackPressed so the close icon obeys the same player gate and
                // exit ad.
                onBackPressed();
            }
        });

    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("VIDEO_ID",videoId);
        outState.putString("VIDEO_DESC",videoDescription);
        outState.putInt("exitAds",exitAdMode);
        super.onSaveInstanceState(outState);
    }
}
