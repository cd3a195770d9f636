// Stand-in for ExoPlayer r2.x's HttpDataSource: an HTTP(S) DataSource and the errors it raises.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }

    /** Sets a header for the next open. */
    void setRequestProperty(String name, String value);

    /** Opens uri with a POST of postBody, or a GET when postBody is null. */
    long open(Uri uri, byte[] postBody) throws HttpDataSourceException;

    /** The connection could not be made, or reading from it failed. */
    class HttpDataSourceException extends IOException {

        public HttpDataSourceException(String message) {
            super(message);
        }

        public HttpDataSourceException(String message, IOException cause) {
            super(message, cause);
        }
    }

    /** The server answered with a status other than 2xx. */
    final class InvalidResponseCodeException extends HttpDataSourceException {

        public final int responseCode;
        public final Map<String, List<String>> headerFields;

        public InvalidResponseCodeException(int responseCode, Map<String, List<String>> headerFields) {
            super("Response code: " + responseCode);
            this.responseCode = responseCode;
            this.headerFields = headerFields;
        }
    }
}
