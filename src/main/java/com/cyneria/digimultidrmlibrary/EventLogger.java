/*
 * One object can be registered as player, renderer, media source and DRM listener, and writes each
 * event it handles to logcat under the tag EventLogger. Its only state is the construction
 * timestamp, used to stamp events with elapsed seconds, and the track selector, whose current
 * mapped track info is read on each track change to print every track of every renderer's groups.
 * Callbacks keep no other state, so the order in which events arrive changes only the log order.
 */
package com.cyneria.digimultidrmlibrary;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;

/**
 * Logs the player's events: state, timeline, tracks (the selected ones marked), errors, load and
 * DRM events, each with the time since the logger was made.
 */
public class EventLogger implements ExoPlayer.EventListener, AudioRendererEventListener,
        VideoRendererEventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener, DefaultDrmSessionManager.EventListener {

    private static final String TAG = "EventLogger";

    private final MappingTrackSelector trackSelector;
    /**
     * Taken from elapsedRealtime, which is monotonic, so logged times are not thrown off by
     * wall-clock changes.
     */
    private final long startTimeMs;

    public EventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
        // Time zero is when the logger is made, not when playback starts.
        startTimeMs = SystemClock.elapsedRealtime();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        Log.d(TAG, "state [" + getSessionTime() + ", " + playWhenReady + ", " + getStateString(state) + "]");
    }

    @Override
    public void onPositionDiscontinuity() {
        Log.d(TAG, "positionDiscontinuity");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        // An empty timeline has no window 0 to read, so it is logged and the method returns before
        // getWindow.
        if (timeline.isEmpty()) {
            Log.d(TAG, "timelineChanged [empty]");
            return;
        }
        // Only the first window is logged; a timeline with several windows shows just that one.
        Timeline.Window window = timeline.getWindow(0, new Timeline.Window());
        Log.d(TAG, "timelineChanged [duration " + window.getDurationMs() + " ms, seekable "
                + window.isSeekable + ", dynamic " + window.isDynamic + "]");
    }

    @Override
    public void onTracksChanged(TrackGroupArray ignored, TrackSelectionArray trackSelections) {
        // Track info comes from the selector rather than the ignored parameter; it is null before
        // any selection, giving the empty line.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            Log.d(TAG, "tracksChanged []");
            return;
        }
        Log.d(TAG, "tracksChanged [");
        // trackSelections is indexed by the same renderer index, so selection below belongs to
        // this renderer.
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.length; rendererIndex++) {
            TrackGroupArray groups = mappedTrackInfo.getTrackGroups(rendererIndex);
            TrackSelection selection = trackSelections.get(rendererIndex);
            for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
                TrackGroup group = groups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                    // A track counts as selected only when the selection's group is the same
                    // object as this group and its currently selected index matches, so an
                    // adaptive selection marks one track at a time.
                    boolean selected = selection != null && selection.getTrackGroup() == group
                            && selection.getSelectedIndexInTrackGroup() == trackIndex;
                    // Lines read like "  Renderer:0 Group:1 [X] " followed by the format's text.
                    Log.d(TAG, "  Renderer:" + rendererIndex + " Group:" + groupIndex + " "
                            + (selected ? "[X] " : "[ ] ") + group.getFormat(trackIndex));
                }
            }
        }
        Log.d(TAG, "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Log.e(TAG, "playerFailed [" + getSessionTime() + "]", e);
    }

    @Override
    public void onLoadError(IOException error) {
        Log.e(TAG, "internalError [" + getSessionTime() + ", loadError]", error);
    }

    @Override
    public void onDrmKeysLoaded() {
        Log.d(TAG, "drmKeysLoaded [" + getSessionTime() + "]");
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        Log.e(TAG, "internalError [" + getSessionTime() + ", drmSessionManagerError]", e);
    }

    private String getSessionTime() {
        // Float division gives fractional seconds, e.g. 2500 ms becomes "2.5 s".
        return (SystemClock.elapsedRealtime() - startTimeMs) / 1000f + " s";
    }

    /**
     * One-letter codes keep state lines short; any value outside the four states prints "?".
     */
    private static String getStateString(int state) {
        switch (state) {
            case ExoPlayer.STATE_BUFFERING:
                return "B";
            case ExoPlayer.STATE_ENDED:
                return "E";
            case ExoPlayer.STATE_IDLE:
                return "I";
            case ExoPlayer.STATE_READY:
                return "R";
            default:
                return "?";
        }
    }
}
