package com.cyneria.digimultidrmlibrary;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * Listener types of the player library. CyneriaPlayer passes the player's events on to the
 * EventListener set with setPlayerEventListener.
 */
public class DigiPlayerListeners {

    public interface EventListener {

        /** CyneriaPlayer does not pass this event on, so listeners need not take it. */
        default void onLoadingChanged(boolean isLoading) {
        }

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPositionDiscontinuity();

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onPlayerError(ExoPlaybackException error);
    }
}
