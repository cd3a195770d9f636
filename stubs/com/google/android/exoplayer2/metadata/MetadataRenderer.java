// Stand-in for ExoPlayer r2.x's MetadataRenderer; only its Output type is used, and the stand-in player reads no metadata.
package com.google.android.exoplayer2.metadata;

public final class MetadataRenderer {

    private MetadataRenderer() {}

    public interface Output {
    }
}
