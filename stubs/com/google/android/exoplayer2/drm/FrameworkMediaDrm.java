// Stand-in for ExoPlayer r2.x's FrameworkMediaDrm.
package com.google.android.exoplayer2.drm;

import android.media.DeniedByServerException;

import com.google.android.exoplayer2.C;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Plays the device's Widevine module: its key request is the media's init data, and it takes any
 * non-empty license as the keys.
 */
public final class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {

    private final Map<String, String> properties = new HashMap<>();

    private FrameworkMediaDrm() {}

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        if (!C.WIDEVINE_UUID.equals(uuid)) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
        }
        return new FrameworkMediaDrm();
    }

    @Override
    public byte[] getKeyRequest(byte[] initData, HashMap<String, String> optionalParameters) {
        return initData;
    }

    @Override
    public void provideKeyResponse(byte[] response) throws DeniedByServerException {
        if (response == null || response.length == 0) {
            throw new DeniedByServerException("Empty license response");
        }
    }

    @Override
    public void setPropertyString(String propertyName, String value) {
        properties.put(propertyName, value);
    }
}
