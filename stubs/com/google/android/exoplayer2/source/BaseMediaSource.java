// Stand-in helper (not in ExoPlayer's API) shared by the *MediaSource stand-ins.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

/**
 * What the *MediaSource stand-ins share. Each reads its URI through its DataSource.Factory and
 * tells its listener, on its handler, of a load error.
 */
public abstract class BaseMediaSource implements MediaSource {

    protected final Uri uri;
    protected final DataSource.Factory dataSourceFactory;
    private final Handler eventHandler;

    protected BaseMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler eventHandler) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.eventHandler = eventHandler;
    }

    @Override
    public final Loaded load() throws IOException {
        try {
            return loadMedia();
        } catch (IOException e) {
            if (eventHandler != null) {
                eventHandler.post(() -> onLoadError(e));
            }
            throw e;
        }
    }

    protected abstract Loaded loadMedia() throws IOException;

    /** Tells the source's listener, if any. */
    protected abstract void onLoadError(IOException error);

    /** Reads at most maxLength bytes from the start of uri. */
    protected final byte[] read(Uri uri, int maxLength) throws IOException {
        DataSource dataSource = dataSourceFactory.createDataSource();
        try {
            dataSource.open(uri);
            return Util.toByteArray(dataSource, maxLength);
        } finally {
            dataSource.close();
        }
    }

    /**
     * For media whose container the stand-in does not look into: it must answer with some bytes;
     * its length is unknown and it is taken to hold one video and one audio track.
     */
    protected final Loaded loadUnparsed() throws IOException {
        if (read(uri, 4096).length == 0) {
            throw new ParserException("No media data at " + uri);
        }
        return new Loaded(new Timeline(C.TIME_UNSET, 0, 0, false, false),
                new TrackGroupArray(new TrackGroup(new Format("video", null, Format.NO_VALUE,
                        Format.NO_VALUE, Format.NO_VALUE, null))),
                new TrackGroupArray(new TrackGroup(new Format("audio", null, Format.NO_VALUE,
                        Format.NO_VALUE, Format.NO_VALUE, null))),
                new TrackGroupArray(), null);
    }
}
