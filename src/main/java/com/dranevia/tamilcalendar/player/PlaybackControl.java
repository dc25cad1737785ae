package com.dranevia.tamilcalendar.player;

import android.content.Context;
import android.os.Handler;

import com.dranevia.tamilcalendar.R;

/**
 * Commands to the running SongService, sent through the handlers it put in PlayerState.
 */
public class PlaybackControl {

    public static void play(Context context) {
        send(PlayerState.playPauseHandler, context.getString(R.string.play));
    }

    public static void pause(Context context) {
        send(PlayerState.playPauseHandler, context.getString(R.string.pause));
    }

    /** Five seconds on. */
    public static void forward() {
        send(PlayerState.seekHandler, "FWD");
    }

    /** Five seconds back. */
    public static void rewind() {
        send(PlayerState.seekHandler, "RWD");
    }

    private static void send(Handler handler, String action) {
        // Before SongService first started there is no one to tell.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(0, action));
        }
    }
}
