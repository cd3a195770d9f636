package com.cyneria.digimultidrmlibrary;

import android.util.Log;

import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.UUID;

/**
 * License callback of the DRM session manager: sends each key request through the HTTP callback
 * (license URL and headers) and logs the outcome.
 */
public class DigiMediaDrmCallback implements MediaDrmCallback {

    private static final String TAG = "DigiMediaDrmCallback";

    private final HttpMediaDrmCallback httpMediaDrmCallback;

    public DigiMediaDrmCallback(HttpMediaDrmCallback httpMediaDrmCallback) {
        this.httpMediaDrmCallback = httpMediaDrmCallback;
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, byte[] request) throws Exception {
        try {
            byte[] license = httpMediaDrmCallback.executeKeyRequest(uuid, request);
            Log.d(TAG, "license received: " + license.length + " bytes");
            return license;
        } catch (Exception e) {
            Log.e(TAG, "license request failed", e);
            throw e;
        }
    }
}
