// Stand-in for ExoPlayer r2.x's DashChunkSource (DASH segment loading); only its Factory type is used.
package com.google.android.exoplayer2.source.dash;

public interface DashChunkSource {

    interface Factory {
    }
}
