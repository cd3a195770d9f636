// Stand-in for ExoPlayer r2.x's LoadControl (buffering policy); the stand-in player buffers nothing.
package com.google.android.exoplayer2;

public interface LoadControl {
}
