// Stand-in for ExoPlayer r2.x's MediaDrmCallback: sends a key request to the license server.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public interface MediaDrmCallback {

    /** Returns the license server's response to the key request. */
    byte[] executeKeyRequest(UUID uuid, byte[] request) throws Exception;
}
