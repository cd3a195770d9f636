// Stand-in for ExoPlayer r2.x's HttpMediaDrmCallback.
package com.google.android.exoplayer2.drm;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

/**
 * POSTs the key request to the license URL with the given headers.
 */
public final class HttpMediaDrmCallback implements MediaDrmCallback {

    private static final int MAX_LICENSE_LENGTH = 1024 * 1024;

    private final String defaultUrl;
    private final HttpDataSource.Factory dataSourceFactory;
    private final Map<String, String> keyRequestProperties;

    public HttpMediaDrmCallback(String defaultUrl, HttpDataSource.Factory dataSourceFactory,
            Map<String, String> keyRequestProperties) {
        this.defaultUrl = defaultUrl;
        this.dataSourceFactory = dataSourceFactory;
        this.keyRequestProperties = keyRequestProperties;
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, byte[] request) throws IOException {
        HttpDataSource dataSource = dataSourceFactory.createDataSource();
        dataSource.setRequestProperty("Content-Type", "application/octet-stream");
        if (keyRequestProperties != null) {
            for (Map.Entry<String, String> property : keyRequestProperties.entrySet()) {
                dataSource.setRequestProperty(property.getKey(), property.getValue());
            }
        }
        try {
            // Always posts to defaultUrl, where the library's callback uses the URL carried in the
            // key request and falls back to defaultUrl only when that is empty.
            dataSource.open(Uri.parse(defaultUrl), request);
            return Util.toByteArray(dataSource, MAX_LICENSE_LENGTH);
        } finally {
            dataSource.close();
        }
    }
}
