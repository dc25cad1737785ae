package com.dranevia.tamilcalendar.player;

import android.os.Handler;

/**
 * The one song of the older player and its state, shared by AndroidMediaPlayer, SongService and
 * NotificationBroadcast. SongService puts its handlers here when it starts.
 */
public class PlayerState {
    public static String songUrl = "";
    public static String songTitle = "";
    public static String songSubtitle = "";
    public static boolean isPaused = true;
    public static boolean pausedByUser;
    public static boolean isPrepared;
    /** SongService's: a new song (songUrl) to play. */
    public static Handler songChangeHandler;
    /** SongService's: "FWD" or "RWD". */
    public static Handler seekHandler;
    /** SongService's: the play or pause string. */
    public static Handler playPauseHandler;
    /** The screen's: {position ms, duration ms, percent played} about once a second. */
    public static Handler progressHandler;
}
