// Stand-in for ExoPlayer r2.x's PlaybackControlView; only its VisibilityListener is used (the
// app's DigiPlayerView has its own controller).
package com.google.android.exoplayer2.ui;

public final class PlaybackControlView {

    private PlaybackControlView() {}

    public interface VisibilityListener {
        /** visibility is View.VISIBLE or View.GONE. */
        void onVisibilityChange(int visibility);
    }
}
