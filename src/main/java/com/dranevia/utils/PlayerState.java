/*
 * Holds playback state in static fields, so all code in the process that reads or writes them sees
 * the same player, lists and flags. The static block sets the starting values: empty playlist and
 * queue, no player, and an empty source. All status flags start false except autoPlay and
 * showNotification, which start true.
 */
package com.dranevia.utils;

import android.content.Context;
import android.media.AudioManager;

import com.dranevia.tamilcalendar.otc_music.AudioArtist;
import com.google.android.exoplayer2.ExoPlayer;

import java.util.ArrayList;

// Shared static playback state: media lists, player, audio manager and flags.
public abstract class PlayerState implements java.io.Serializable {

    public static Boolean isPlaying, isPaused, isPrepared, autoPlay, isRepeat, isShuffle, isBuffering, isCompleted, showNotification, isStopped;
    public static int currentPosition;
    public static int currentIndex;
    public static ArrayList<AudioArtist> playlist;
    /**
     * Raw ArrayLists: element types are not checked, so readers must cast what they take out.
     */
    public static ArrayList queueList;
    public static ArrayList queueB = new ArrayList<>();
    public static ExoPlayer exoPlayer;
    public static String currentSource;
    public static Context appContext;
    public static AudioManager audioManager;

    static {
        playlist = new ArrayList<>();
        queueList = new ArrayList<>();
        exoPlayer = null;
        currentSource = "";

        isPlaying = false;
        isPaused = false;
        isPrepared = false;
        autoPlay = true;
        isRepeat = false;
        isShuffle = false;
        isBuffering = false;

        isCompleted = false;
        showNotification = true;
        isStopped = false;
    }

    public static int selectedIndex;

    /**
     * Not set anywhere here, so it starts null. Unboxing it in a condition throws
     * NullPointerException until something assigns it.
     */
    public static Boolean isServiceRunning;

    // Screen and session flags of MediaPlayerActivity and PlayerService.
    public static Boolean isStarted = false, wasOnline = false, isPlayerVisible = false, isEnglish = false,
            isFromNotification = false, isArtistPlayAll = false, isClick = false;
    /**
     * currentPosition, currentIndex, selectedIndex and volumeLevel start at 0.
     */
    public static int volumeLevel;


}
