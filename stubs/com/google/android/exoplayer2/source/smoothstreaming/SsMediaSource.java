// Stand-in for ExoPlayer r2.x's SsMediaSource.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * Checks that the SmoothStreaming manifest answers; it does not read it, so the length is
 * unknown and one video and one audio track are assumed.
 */
public final class SsMediaSource extends BaseMediaSource {

    private final AdaptiveMediaSourceEventListener eventListener;

    public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
            SsChunkSource.Factory chunkSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        super(manifestUri, manifestDataSourceFactory, eventHandler);
        this.eventListener = eventListener;
    }

    @Override
    protected Loaded loadMedia() throws IOException {
        return loadUnparsed();
    }

    @Override
    protected void onLoadError(IOException error) {
        if (eventListener != null) {
            eventListener.onLoadError(error);
        }
    }
}
