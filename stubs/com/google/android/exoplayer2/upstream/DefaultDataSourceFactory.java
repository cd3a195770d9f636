// Stand-in for ExoPlayer r2.x's DefaultDataSourceFactory.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * File URIs are read from disk, all others go to the given (HTTP) factory.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final DataSource.Factory baseDataSourceFactory;

    /**
     * The context and listener are ignored, while ExoPlayer passes the listener to the sources it
     * creates.
     */
    public DefaultDataSourceFactory(Context context, TransferListener listener,
            DataSource.Factory baseDataSourceFactory) {
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new DefaultDataSource(baseDataSourceFactory.createDataSource());
    }

    private static final class DefaultDataSource implements DataSource {

        private final DataSource baseDataSource;
        private InputStream fileStream;

        DefaultDataSource(DataSource baseDataSource) {
            this.baseDataSource = baseDataSource;
        }

        @Override
        public long open(Uri uri) throws IOException {
            // Content, asset and raw-resource URIs also go to the base source here, while
            // ExoPlayer reads those itself.
            if (uri.getScheme() != null && !"file".equals(uri.getScheme())) {
                return baseDataSource.open(uri);
            }
            File file = new File(uri.getPath());
            try {
                fileStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IOException(e);
            }
            return file.length();
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            return fileStream != null ? fileStream.read(buffer, offset, length)
                    : baseDataSource.read(buffer, offset, length);
        }

        @Override
        public void close() throws IOException {
            if (fileStream != null) {
                fileStream.close();
                fileStream = null;
            }
            baseDataSource.close();
        }
    }
}
