/*
 * VideoView that reports start and pause calls to an optional PlayPauseListener before passing
 * each call on to VideoView.
 */
package com.talvolix.mobil.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

public class DTCustomVideoView extends VideoView {

    public interface PlayPauseListener {
        void onPlay();

        void onPause();
    }

    /**
     * Null until setPlayPauseListener is called; while it is null, start and pause behave exactly
     * as in VideoView.
     */
    private PlayPauseListener mListener;

    public DTCustomVideoView(Context context) {
        super(context);
    }

    public DTCustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DTCustomVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        mListener = listener;
    }

    @Override
    public void pause() {
        if (mListener != null) {
            // Fires before super.pause, so the listener runs while playback has not yet paused.
            mListener.onPause();
        }
        super.pause();
    }

    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
    }

    @Override
    public void start() {
        if (mListener != null) {
            // Likewise fires before playback actually starts.
            mListener.onPlay();
        }
        super.start();
    }

}
