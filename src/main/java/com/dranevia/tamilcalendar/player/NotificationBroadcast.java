/*
 * Receives hardware media-button events and the play, pause and delete broadcasts from the
 * playback notification. It turns them into PlaybackControl calls or a service stop and updates
 * the shared PlayerState flags.
 */
package com.dranevia.tamilcalendar.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class NotificationBroadcast extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // If we got a ACTION_DOWN event here then handle the event otherwise ignore it
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyEvent.getKeyCode()) {
                    // PLAY_PAUSE falls through to HEADSETHOOK, so both keys toggle on
                    // PlayerState.isPaused; any other key is ignored.
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:

                    case KeyEvent.KEYCODE_HEADSETHOOK:
                        if (PlayerState.isPaused) {
                            PlaybackControl.play(context);
                        } else {
                            PlaybackControl.pause(context);
                        }
                }
            }
        } else {

            // With no song set, the service is stopped, but the action below is still processed.
            if (PlayerState.songUrl == null || PlayerState.songUrl.equalsIgnoreCase("")) {
                context.stopService(new Intent(context, SongService.class));
            }

            if (intent.getAction().equals("com.dranevia.tamilcalendar.player.play")) {
                PlayerState.pausedByUser = false;
                PlaybackControl.play(context);
            } else if (intent.getAction().equals("com.dranevia.tamilcalendar.player.pause")) {
                PlayerState.pausedByUser = true;
                PlaybackControl.pause(context);
            } else if (intent.getAction().equals("com.dranevia.tamilcalendar.player.delete")) {
                PlayerState.isPaused = true;
                AndroidMediaPlayer.updatePlayButton();
                context.stopService(new Intent(context, SongService.class));
            }
        }
    }

    /**
     * SongService uses this name to build the ComponentName it registers for media buttons.
     */
    public String getClassName() {
        return this.getClass().getName();
    }
}
