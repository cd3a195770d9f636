// Stand-in for ExoPlayer r2.x's DrmSession; only its exception is used.
package com.google.android.exoplayer2.drm;

public interface DrmSession<T> {

    /** Opening the session or getting its keys failed; the cause says why. */
    class DrmSessionException extends Exception {

        public DrmSessionException(Throwable cause) {
            super(cause);
        }
    }
}
