/*
 * Wraps a SimpleExoPlayer in a frame that holds a SurfaceView and an inflated controller layout.
 * setPlayer attaches the single ComponentListener to the player and hands it the surface; player
 * events then refresh the play/pause buttons, the seek bar and the frame's aspect ratio. Touches,
 * button clicks and seek-bar releases go through showController and hideController, which share
 * two posted Runnables on this view's message queue: one hides the controller and one refreshes
 * progress each second. Both are cancelled on hide and on detach, so neither outlives the view's
 * time in the window.
 */
package com.cyneria.digimultidrmlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.talvolix.mobil.R;

/**
 * Shows a player: a video surface kept at the video's aspect ratio, and a controller (play, pause
 * and the exo_progress seek bar, 0..1000 of the duration) that a touch shows and that hides
 * itself after a few seconds.
 */
public class DigiPlayerView extends FrameLayout {

    /**
     * Each showController call cancels the pending hide and posts a new one, so the controller
     * hides 5000 ms after the last touch, click or seek, not after the first.
     */
    private static final int CONTROLLER_SHOW_TIMEOUT_MS = 5000;
    /**
     * Seek-bar scale: progress = position * 1000 / duration, so a 90 000 ms item at 45 000 ms
     * shows 500.
     */
    private static final int PROGRESS_BAR_MAX = 1000;

    private final AspectRatioFrameLayout contentFrame;
    private final SurfaceView surfaceView;
    private final View controller;
    private final View playButton;
    private final View pauseButton;
    private final SeekBar progressBar;
    /**
     * One object receives clicks, seek-bar changes and player events, so setPlayer can remove from
     * the old player exactly the listener it added.
     */
    private final ComponentListener componentListener = new ComponentListener();
    /**
     * Held in a field so removeCallbacks gets the same instance that postDelayed queued; a fresh
     * method reference would not match and could not be cancelled.
     */
    private final Runnable hideAction = this::hideController;
    private final Runnable updateProgressAction = this::updateProgress;

    private SimpleExoPlayer player;
    /**
     * When false, touches are not consumed and showController does nothing, so the controller
     * stays hidden.
     */
    private boolean useController = true;
    private PlaybackControlView.VisibilityListener visibilityListener;

    public DigiPlayerView(Context context) {
        this(context, null);
    }

    public DigiPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DigiPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        contentFrame = new AspectRatioFrameLayout(context);
        surfaceView = new SurfaceView(context);
        contentFrame.addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Inflated after contentFrame is added, so the controller sits above the video in the
        // FrameLayout; the layout must hold exo_controller, exo_play, exo_pause and a SeekBar with
        // id exo_progress, or the lookups below fail.
        LayoutInflater.from(context).inflate(R.layout.digi_player_controller, this);
        controller = findViewById(R.id.exo_controller);
        playButton = findViewById(R.id.exo_play);
        pauseButton = findViewById(R.id.exo_pause);
        progressBar = (SeekBar) findViewById(R.id.exo_progress);
        progressBar.setMax(PROGRESS_BAR_MAX);
        playButton.setOnClickListener(componentListener);
        pauseButton.setOnClickListener(componentListener);
        progressBar.setOnSeekBarChangeListener(componentListener);
        // Starts hidden; the first ACTION_DOWN with a player set shows it.
        controller.setVisibility(GONE);
    }

    public void setPlayer(SimpleExoPlayer player) {
        // Setting the same player again returns at once, so the listener is never added twice.
        if (this.player == player) {
            return;
        }
        // Unhooks the old player from the listener and the surface before switching, so it no
        // longer draws here or calls back.
        if (this.player != null) {
            this.player.removeListener(componentListener);
            this.player.setVideoSurface(null);
        }
        this.player = player;
        if (player != null) {
            player.addListener(componentListener);
            player.setVideoSurfaceView(surfaceView);
        }
        // With a null player this shows the play button and stops progress refresh.
        updateButtons();
        updateProgress();
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        // Turning the controller off hides it at once; turning it on does not show it until the
        // next touch.
        if (!useController) {
            hideController();
        }
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        this.visibilityListener = listener;
    }

    /** AspectRatioFrameLayout.RESIZE_MODE_FIT or RESIZE_MODE_FILL. */
    public void setResizeMode(int resizeMode) {
        contentFrame.setResizeMode(resizeMode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN toggles; other actions, a missing player or a disabled controller
        // return false so the touch is left for other handlers.
        if (!useController || player == null || ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        if (controller.getVisibility() == VISIBLE) {
            hideController();
        } else {
            showController();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels pending hide and refresh so neither runs after the view has left the window.
        removeCallbacks(hideAction);
        removeCallbacks(updateProgressAction);
    }

    private void showController() {
        if (!useController) {
            return;
        }
        if (controller.getVisibility() != VISIBLE) {
            controller.setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(VISIBLE);
            }
        }
        updateButtons();
        updateProgress();
        // Restarts the timeout from now, even when the controller was already visible.
        removeCallbacks(hideAction);
        postDelayed(hideAction, CONTROLLER_SHOW_TIMEOUT_MS);
    }

    private void hideController() {
        // Cancelling the refresh here stops the once-a-second updates while hidden; showController
        // restarts them through updateProgress.
        removeCallbacks(hideAction);
        removeCallbacks(updateProgressAction);
        if (controller.getVisibility() == VISIBLE) {
            controller.setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(GONE);
            }
        }
    }

    private void updateButtons() {
        // Chosen from playWhenReady, not playback state, so while buffering with play requested
        // the pause button shows.
        boolean playing = player != null && player.getPlayWhenReady();
        playButton.setVisibility(playing ? GONE : VISIBLE);
        pauseButton.setVisibility(playing ? VISIBLE : GONE);
    }

    private void updateProgress() {
        // Cancels any queued refresh first, so at most one is pending however often this runs.
        removeCallbacks(updateProgressAction);
        if (player == null || controller.getVisibility() != VISIBLE) {
            return;
        }
        long duration = player.getDuration();
        // An unknown or non-positive duration shows 0 and avoids dividing by zero; otherwise the
        // long product comes before the division, e.g. 30 000 * 1000 / 120 000 = 250.
        progressBar.setProgress(duration == C.TIME_UNSET || duration <= 0 ? 0
                : (int) (player.getCurrentPosition() * PROGRESS_BAR_MAX / duration));
        // Reschedules only while playing and ready; once playback pauses or buffers, the next
        // state change calls this again and restarts the loop.
        if (player.getPlayWhenReady() && player.getPlaybackState() == ExoPlayer.STATE_READY) {
            postDelayed(updateProgressAction, 1000);
        }
    }

    private final class ComponentListener implements ExoPlayer.EventListener, OnClickListener,
            SeekBar.OnSeekBarChangeListener {

        @Override
        public void onClick(View view) {
            if (player != null) {
                // The play button sets playWhenReady true and the pause button false, told apart
                // by identity.
                player.setPlayWhenReady(view == playButton);
            }
            showController();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Dragging cancels the hide so the controller stays up; the release below posts a new
            // one through showController.
            removeCallbacks(hideAction);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (player != null && player.getDuration() != C.TIME_UNSET) {
                // Seeks only on release, not in onProgressChanged; the inverse of the bar scale,
                // e.g. progress 250 of a 120 000 ms item seeks to 30 000 ms.
                player.seekTo(player.getDuration() * seekBar.getProgress() / PROGRESS_BAR_MAX);
            }
            showController();
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateButtons();
            updateProgress();
        }

        @Override
        public void onPositionDiscontinuity() {
            updateProgress();
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Index i of trackSelections is a renderer index, so getRendererType(i) picks the
            // video renderer's selection.
            for (int i = 0; i < trackSelections.length; i++) {
                TrackSelection selection = trackSelections.get(i);
                if (selection != null && player != null && player.getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                    Format format = selection.getSelectedFormat();
                    if (format.width > 0 && format.height > 0) {
                        // For 1920x1080 the ratio is about 1.78; a format with no known size
                        // leaves the earlier ratio in place.
                        contentFrame.setAspectRatio((float) format.width / format.height);
                    }
                }
            }
        }

        /**
         * No work on timeline, loading or error events; the bodies exist to satisfy the listener
         * interface.
         */
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }
    }
}
