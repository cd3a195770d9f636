// Stand-in for ExoPlayer r2.x's DefaultHttpDataSource.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HttpURLConnection with the user agent, the headers set, timeouts and (when allowed) redirects
 * between http and https.
 */
public final class DefaultHttpDataSource implements HttpDataSource {

    private static final int MAX_REDIRECTS = 20;

    private final String userAgent;
    private final TransferListener listener;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;
    private final Map<String, String> requestProperties = new HashMap<>();
    private HttpURLConnection connection;
    private InputStream inputStream;

    public DefaultHttpDataSource(String userAgent, TransferListener listener, int connectTimeoutMillis,
            int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.listener = listener;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    public void setRequestProperty(String name, String value) {
        // A null value is silently dropped here, while ExoPlayer rejects it with a null check.
        if (value != null) {
            requestProperties.put(name, value);
        }
    }

    @Override
    public long open(Uri uri) throws HttpDataSourceException {
        return open(uri, null);
    }

    @Override
    public long open(Uri uri, byte[] postBody) throws HttpDataSourceException {
        int responseCode;
        try {
            connection = connect(new URL(uri.toString()), postBody);
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            close();
            throw new HttpDataSourceException("Unable to connect to " + uri, e);
        }
        if (responseCode < 200 || responseCode > 299) {
            Map<String, List<String>> headers = connection.getHeaderFields();
            close();
            throw new InvalidResponseCodeException(responseCode, headers);
        }
        try {
            inputStream = connection.getInputStream();
        } catch (IOException e) {
            close();
            throw new HttpDataSourceException("Unable to read " + uri, e);
        }
        if (listener != null) {
            listener.onTransferStart(this);
        }
        return connection.getContentLength();
    }

    private HttpURLConnection connect(URL url, byte[] postBody) throws IOException {
        for (int redirects = 0; redirects <= MAX_REDIRECTS; redirects++) {
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setConnectTimeout(connectTimeoutMillis);
            c.setReadTimeout(readTimeoutMillis);
            c.setInstanceFollowRedirects(false);
            for (Map.Entry<String, String> property : requestProperties.entrySet()) {
                c.setRequestProperty(property.getKey(), property.getValue());
            }
            if (userAgent != null) {
                c.setRequestProperty("User-Agent", userAgent);
            }
            if (postBody != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setFixedLengthStreamingMode(postBody.length);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(postBody);
                }
            }
            int code = c.getResponseCode();
            String location = c.getHeaderField("Location");
            // A POST is also redirected on 307 and 308, with its body sent again, while ExoPlayer
            // returns such a response without following it.
            if (code < 300 || code > 308 || code == 304 || code == 305 || code == 306 || location == null) {
                return c;
            }
            c.disconnect();
            // Any protocol is accepted in Location here, while ExoPlayer throws unless it is http
            // or https.
            URL next = new URL(url, location);
            // A disallowed cross-protocol redirect ends in a ProtocolException here, while
            // ExoPlayer lets HttpURLConnection follow redirects in that case, so the open fails
            // later on the 3xx code.
            if (!allowCrossProtocolRedirects && !next.getProtocol().equals(url.getProtocol())) {
                throw new ProtocolException("Disallowed cross-protocol redirect to " + next);
            }
            if (code == 303 || (postBody != null && code <= 302)) {
                postBody = null; // the redirect is followed with a GET
            }
            url = next;
        }
        throw new ProtocolException("Too many redirects: " + url);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
        try {
            int read = inputStream.read(buffer, offset, length);
            if (read > 0 && listener != null) {
                listener.onBytesTransferred(this, read);
            }
            return read;
        } catch (IOException e) {
            throw new HttpDataSourceException("Unable to read", e);
        }
    }

    @Override
    public void close() {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                // the connection goes anyway
            }
            inputStream = null;
            if (listener != null) {
                listener.onTransferEnd(this);
            }
        }
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
