// Stand-in for ExoPlayer r2.x's PlaybackControlView.
package com.google.android.exoplayer2.ui;

/**
 * Only its VisibilityListener is used (the app's DigiPlayerView has its own controller).
 */
public final class PlaybackControlView {

    private PlaybackControlView() {}

    public interface VisibilityListener {
        /** visibility is View.VISIBLE or View.GONE. */
        void onVisibilityChange(int visibility);
    }
}
