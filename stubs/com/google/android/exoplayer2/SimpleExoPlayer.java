// Stand-in for ExoPlayer r2.x's SimpleExoPlayer.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceView;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Decodes and renders nothing. It loads the source (off the main thread), gets DRM keys when the
 * media is protected, keeps a playback clock and tells its listeners, on the main looper, of the
 * changes a real player would report.
 */
public class SimpleExoPlayer implements ExoPlayer, TrackSelector.InvalidationListener {

    /** The renderers' track types, in renderer order. */
    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};

    private interface Event {
        void sendTo(EventListener listener);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final TrackSelector trackSelector;
    private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    private final Runnable endOfMedia = () -> setState(STATE_ENDED);

    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private Timeline timeline = Timeline.EMPTY;
    private final Timeline.Window window = new Timeline.Window();
    private TrackGroupArray[] rendererGroups;
    /** The position when the clock was last read or set, and that time (elapsedRealtime). */
    private long positionMs;
    private long clockMs;
    /** A position asked for while no timeline is known (C.TIME_UNSET: the default position). */
    private long pendingPositionMs = C.TIME_UNSET;
    /** Tells the current prepare apart from earlier ones and from a release. */
    private int loadId;

    SimpleExoPlayer(TrackSelector trackSelector, DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        this.trackSelector = trackSelector;
        this.drmSessionManager = drmSessionManager;
        trackSelector.init(this);
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /** Nothing is decoded, so there are no audio renderer events. */
    public void setAudioDebugListener(AudioRendererEventListener listener) {
    }

    /** Nothing is decoded, so there are no video renderer events. */
    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    /** No metadata is read. */
    public void setMetadataOutput(MetadataRenderer.Output output) {
    }

    /**
     * Loads source. The position becomes the source's default one when resetPosition is set and a
     * timeline was known, else a seek made before (or the position reached) is kept. With
     * resetState the old timeline and tracks are dropped at once.
     */
    public void prepare(MediaSource source, boolean resetPosition, boolean resetState) {
        if (!timeline.isEmpty()) {
            pendingPositionMs = resetPosition ? C.TIME_UNSET : getCurrentPosition();
        }
        if (resetState && !timeline.isEmpty()) {
            timeline = Timeline.EMPTY;
            rendererGroups = null;
            post(l -> l.onTimelineChanged(Timeline.EMPTY, null));
            post(l -> l.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray()));
        }
        int id = ++loadId;
        setState(STATE_BUFFERING);
        post(l -> l.onLoadingChanged(true));
        new Thread(() -> load(id, source), "ExoPlayer:Loader").start();
    }

    private void load(int id, MediaSource source) {
        try {
            MediaSource.Loaded media = source.load();
            handler.post(() -> onPrepared(id, media));
            if (media.drmInitData != null) {
                if (drmSessionManager == null) {
                    throw new IllegalStateException("Protected media and no DrmSessionManager");
                }
                drmSessionManager.acquireSession(media.drmInitData);
            }
            handler.post(() -> {
                if (id == loadId) {
                    post(l -> l.onLoadingChanged(false));
                    setState(STATE_READY);
                }
            });
        } catch (IOException e) {
            fail(id, ExoPlaybackException.createForSource(e));
        } catch (DrmSession.DrmSessionException | IllegalStateException e) {
            fail(id, ExoPlaybackException.createForRenderer(e));
        } catch (RuntimeException e) {
            fail(id, ExoPlaybackException.createForUnexpected(e));
        }
    }

    private void onPrepared(int id, MediaSource.Loaded media) {
        if (id != loadId) {
            return;
        }
        timeline = media.timeline;
        rendererGroups = new TrackGroupArray[] {media.video, media.audio, media.text};
        timeline.getWindow(0, window);
        positionMs = positionFor(pendingPositionMs);
        clockMs = SystemClock.elapsedRealtime();
        pendingPositionMs = C.TIME_UNSET;
        post(l -> l.onTimelineChanged(media.timeline, null));
        selectTracks();
    }

    private void fail(int id, ExoPlaybackException error) {
        handler.post(() -> {
            if (id == loadId) {
                post(l -> l.onLoadingChanged(false));
                setState(STATE_IDLE);
                post(l -> l.onPlayerError(error));
            }
        });
    }

    private void selectTracks() {
        TrackSelectionArray selections = trackSelector.selectTracks(RENDERER_TYPES, rendererGroups);
        List<TrackGroup> all = new ArrayList<>();
        for (TrackGroupArray groups : rendererGroups) {
            for (int i = 0; i < groups.length; i++) {
                all.add(groups.get(i));
            }
        }
        TrackGroupArray trackGroups = new TrackGroupArray(all.toArray(new TrackGroup[0]));
        post(l -> l.onTracksChanged(trackGroups, selections));
    }

    @Override
    public void onTrackSelectionsInvalidated() {
        if (rendererGroups != null) {
            selectTracks();
        }
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            positionMs = getCurrentPosition();
            clockMs = SystemClock.elapsedRealtime();
            this.playWhenReady = playWhenReady;
            int state = this.state;
            post(l -> l.onPlayerStateChanged(playWhenReady, state));
            scheduleEndOfMedia();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void seekTo(long positionMs) {
        seekTo(getCurrentWindowIndex(), positionMs);
    }

    public void seekToDefaultPosition(int windowIndex) {
        seekTo(windowIndex, C.TIME_UNSET);
    }

    /** Seeks in the one window; positionMs C.TIME_UNSET is the window's default position. */
    public void seekTo(int windowIndex, long positionMs) {
        if (windowIndex != 0) {
            throw new IndexOutOfBoundsException("window " + windowIndex);
        }
        if (timeline.isEmpty()) {
            pendingPositionMs = positionMs;
            return;
        }
        this.positionMs = positionFor(positionMs);
        clockMs = SystemClock.elapsedRealtime();
        post(EventListener::onPositionDiscontinuity);
        if (state == STATE_READY || state == STATE_ENDED) {
            setState(STATE_BUFFERING); // the media is at hand, so it is ready again at once
            setState(STATE_READY);
        }
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public Timeline getCurrentTimeline() {
        return timeline;
    }

    public long getDuration() {
        return timeline.isEmpty() ? C.TIME_UNSET : window.durationMs;
    }

    /** The position in the window: it advances with the clock while ready and playing. */
    public long getCurrentPosition() {
        if (timeline.isEmpty()) {
            return pendingPositionMs == C.TIME_UNSET ? 0 : pendingPositionMs;
        }
        long position = positionMs + (isPlaying() ? SystemClock.elapsedRealtime() - clockMs : 0);
        return window.durationMs == C.TIME_UNSET ? position : Math.min(position, window.durationMs);
    }

    /** Sets the video output; the stand-in renders no frames, so it draws nothing there. */
    public void setVideoSurface(Surface surface) {
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        setVideoSurface(surfaceView == null ? null : surfaceView.getHolder().getSurface());
    }

    /** Stops loading and playing; the listeners hear STATE_IDLE and then nothing more. */
    public void release() {
        loadId++;
        handler.removeCallbacksAndMessages(null);
        positionMs = getCurrentPosition();
        state = STATE_IDLE;
        boolean playWhenReady = this.playWhenReady;
        post(l -> l.onPlayerStateChanged(playWhenReady, STATE_IDLE));
        handler.post(listeners::clear);
    }

    private boolean isPlaying() {
        return state == STATE_READY && playWhenReady;
    }

    private long positionFor(long requestedMs) {
        long position = requestedMs == C.TIME_UNSET ? window.defaultPositionMs : Math.max(0, requestedMs);
        return window.durationMs == C.TIME_UNSET ? position : Math.min(position, window.durationMs);
    }

    private void setState(int state) {
        positionMs = getCurrentPosition();
        clockMs = SystemClock.elapsedRealtime();
        this.state = state;
        boolean playWhenReady = this.playWhenReady;
        post(l -> l.onPlayerStateChanged(playWhenReady, state));
        scheduleEndOfMedia();
    }

    /** A static window of known length ends when the clock reaches its end. */
    private void scheduleEndOfMedia() {
        handler.removeCallbacks(endOfMedia);
        if (isPlaying() && !window.isDynamic && window.durationMs != C.TIME_UNSET && !timeline.isEmpty()) {
            handler.postDelayed(endOfMedia, Math.max(0, window.durationMs - getCurrentPosition()));
        }
    }

    private void post(Event event) {
        handler.post(() -> {
            for (EventListener listener : listeners) {
                event.sendTo(listener);
            }
        });
    }
}
