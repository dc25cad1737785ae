package com.dranevia.utils;

import android.content.Context;
import android.media.AudioManager;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;

// Shared static playback state: media lists, player, audio manager and flags.
public abstract class PlayerState implements java.io.Serializable {

    /**
     * Process-wide mutable state shared by all callers. isServiceRunning stays null until
     * assigned, and the int indices start at 0.
     */
    public static Boolean isPlaying, isPaused, isPrepared, autoPlay, isLooping, isShuffled, isBuffering, isCompleted, showNotification, isStopped;
    public static int currentPosition;
    public static int currentIndex;
    public static ArrayList playList;
    public static ArrayList queueList;
    public static ArrayList queueB = new ArrayList<>();
    public static ExoPlayer exoPlayer;
    public static String currentSource;
    public static Context appContext;
    public static AudioManager audioManager;

    static {
        playList = new ArrayList<>();
        queueList = new ArrayList<>();
        exoPlayer = null;
        currentSource = "";

        isPlaying = false;
        isPaused = false;
        isPrepared = false;
        autoPlay = true;
        isLooping = false;
        isShuffled = false;
        isBuffering = false;

        isCompleted = false;
        showNotification = true;
        isStopped = false;
    }

    public static int selectedIndex;

    public static Boolean isServiceRunning;


}
