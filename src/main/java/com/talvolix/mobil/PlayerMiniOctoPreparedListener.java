/*
 * Forwards the MediaPlayer prepared event. It first tells the MediaPlayerListener that playback
 * started, then passes the owning PlayerMiniOcto's own mMediaPlayer, rather than the callback
 * argument, to its onPreparedEvents.
 */
package com.talvolix.mobil;

import android.media.MediaPlayer;
import android.util.Log;

import prirono.osa2.android.listeners.MediaPlayerListener;

class PlayerMiniOctoPreparedListener implements MediaPlayer.OnPreparedListener {

    final PlayerMiniOcto outer;
    final MediaPlayerListener mediaListener ;

    PlayerMiniOctoPreparedListener(final PlayerMiniOcto outer, final MediaPlayerListener mediaListener) {
        this.outer = outer;
        this.mediaListener = mediaListener;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {

        Log.d("MediaPlayer","PLAYERBACK STARTED");
        mediaListener.onMediaPlaybackStarted();
        outer.onPreparedEvents(outer.mMediaPlayer);
    }
}
