// Stand-in for ExoPlayer r2.x's SsChunkSource (SmoothStreaming segment loading); only its Factory type is used.
package com.google.android.exoplayer2.source.smoothstreaming;

public interface SsChunkSource {

    interface Factory {
    }
}
