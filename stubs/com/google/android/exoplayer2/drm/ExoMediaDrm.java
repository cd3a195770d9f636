// Stand-in for ExoPlayer r2.x's ExoMediaDrm: the device's DRM module.
package com.google.android.exoplayer2.drm;

import android.media.DeniedByServerException;

import java.util.HashMap;

public interface ExoMediaDrm<T> {

    byte[] getKeyRequest(byte[] initData, HashMap<String, String> optionalParameters);

    void provideKeyResponse(byte[] response) throws DeniedByServerException;

    void setPropertyString(String propertyName, String value);
}
