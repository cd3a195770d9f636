// Stand-in for ExoPlayer r2.x's DrmSessionManager: gets the keys for protected media.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {

    /** Opens a session for the media's init data and loads its keys. Blocks: call it off the main thread. */
    void acquireSession(byte[] initData) throws DrmSession.DrmSessionException;
}
