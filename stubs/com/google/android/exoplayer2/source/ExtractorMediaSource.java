// Stand-in for ExoPlayer r2.x's ExtractorMediaSource.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A single file (e.g. MP4) read over its URI. It looks at the head of the file: an MP4 whose moov
 * box is there gives its duration, tracks and Widevine pssh; anything else is taken as a stream
 * of unknown length.
 */
public final class ExtractorMediaSource extends BaseMediaSource {

    public interface EventListener {
        void onLoadError(IOException error);
    }

    private static final int PROBE_LENGTH = 256 * 1024;

    private final EventListener eventListener;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            ExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener) {
        // extractorsFactory is dropped: the library builds its extractors from it to read many
        // containers, while this stub parses only MP4 itself.
        super(uri, dataSourceFactory, eventHandler);
        this.eventListener = eventListener;
    }

    @Override
    protected void onLoadError(IOException error) {
        if (eventListener != null) {
            eventListener.onLoadError(error);
        }
    }

    @Override
    protected Loaded loadMedia() throws IOException {
        // Only the first 256 KiB are looked at, so an MP4 whose moov box lies later gets an
        // unknown length and assumed tracks, where the library reads the whole file.
        byte[] head = read(uri, PROBE_LENGTH);
        if (head.length == 0) {
            throw new ParserException("No media data at " + uri);
        }
        if (head.length < 8 || !"ftyp".equals(type(head, 4))) {
            // Data that does not open with an ftyp box is accepted as unparsed media, where the
            // library fails with an unrecognized-format error when no extractor recognizes it.
            return loadUnparsed();
        }
        Mp4 mp4 = new Mp4();
        mp4.parse(head, 0, head.length, null);
        if (mp4.timescale <= 0) {
            return loadUnparsed(); // moov is not in the head of the file
        }
        long durationMs = mp4.duration * 1000 / mp4.timescale;
        return new Loaded(new Timeline(durationMs, 0, 0, true, false),
                group(mp4.video), group(mp4.audio), group(mp4.text), mp4.pssh);
    }

    private static TrackGroupArray group(List<Format> formats) {
        TrackGroup[] groups = new TrackGroup[formats.size()];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = new TrackGroup(formats.get(i));
        }
        return new TrackGroupArray(groups);
    }

    private static String type(byte[] data, int at) {
        return new String(data, at, 4, StandardCharsets.US_ASCII);
    }

    private static long u32(byte[] d, int at) {
        return ((d[at] & 0xFFL) << 24) | ((d[at + 1] & 0xFFL) << 16) | ((d[at + 2] & 0xFFL) << 8) | (d[at + 3] & 0xFFL);
    }

    /** The boxes of an MP4 head that matter here. */
    private static final class Mp4 {
        long timescale;
        long duration;
        byte[] pssh;
        final List<Format> video = new ArrayList<>();
        final List<Format> audio = new ArrayList<>();
        final List<Format> text = new ArrayList<>();
        private int width;
        private int height;

        void parse(byte[] d, int from, int to, String parent) {
            int pos = from;
            while (pos + 8 <= to) {
                long size = u32(d, pos);
                String type = type(d, pos + 4);
                int header = 8;
                if (size == 1 && pos + 16 <= to) {
                    size = (u32(d, pos + 8) << 32) | u32(d, pos + 12);
                    header = 16;
                } else if (size == 0) {
                    size = to - pos;
                }
                if (size < header) {
                    return;
                }
                int end = (int) Math.min(to, pos + size);
                int body = pos + header;
                if (type.equals("moov") || type.equals("trak") || type.equals("mdia")) {
                    parse(d, body, end, type);
                } else if (type.equals("mvhd") && end >= body + 28) {
                    boolean v1 = d[body] == 1;
                    timescale = u32(d, body + (v1 ? 20 : 12));
                    duration = v1 ? (u32(d, body + 24) << 32) | u32(d, body + 28) : u32(d, body + 16);
                } else if (type.equals("tkhd") && end - body >= 84) {
                    width = (int) (u32(d, end - 8) >> 16);
                    height = (int) (u32(d, end - 4) >> 16);
                } else if (type.equals("hdlr") && "mdia".equals(parent) && end >= body + 12) {
                    String handler = type(d, body + 8);
                    String id = String.valueOf(video.size() + audio.size() + text.size() + 1);
                    if (handler.equals("vide")) {
                        video.add(new Format(id, null, Format.NO_VALUE, width, height, null));
                    } else if (handler.equals("soun")) {
                        audio.add(new Format(id, null, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null));
                    } else if (handler.equals("text") || handler.equals("sbtl") || handler.equals("subt")) {
                        text.add(new Format(id, null, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null));
                    }
                } else if (type.equals("pssh") && pssh == null) {
                    pssh = Arrays.copyOfRange(d, pos, end);
                }
                if (pos + size > to) {
                    return;
                }
                pos += (int) size;
            }
        }
    }
}
