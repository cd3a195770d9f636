// Stand-in for ExoPlayer r2.x's ExtractorsFactory; ExtractorMediaSource looks at the container itself.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
