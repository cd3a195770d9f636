// Stand-in for ExoPlayer r2.x's AdaptiveMediaSourceEventListener (DASH/HLS/SS sources' events).
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface AdaptiveMediaSourceEventListener {

    void onLoadError(IOException error);
}
