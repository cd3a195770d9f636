// Stand-in for ExoPlayer r2.x's DataSource: reads the bytes behind a URI.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /** Opens uri; returns its length in bytes, or -1 when unknown. */
    long open(Uri uri) throws IOException;

    /** Reads up to length bytes; returns -1 at the end of the data. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;
}
