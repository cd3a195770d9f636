// Stand-in for ExoPlayer r2.x's HlsMediaSource.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;
import android.util.Base64;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the HLS playlist (and, for a master playlist, its first variant) to learn the tracks, the
 * duration or live window, and a Widevine key tag. Segments are not fetched.
 */
public final class HlsMediaSource extends BaseMediaSource {

    private static final int MAX_PLAYLIST_LENGTH = 4 * 1024 * 1024;
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    private final AdaptiveMediaSourceEventListener eventListener;

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        super(manifestUri, dataSourceFactory, eventHandler);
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
        String[] lines = readPlaylist(uri);
        List<Format> variants = new ArrayList<>();
        List<TrackGroup> audio = new ArrayList<>();
        List<TrackGroup> text = new ArrayList<>();
        String firstVariantUri = null;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                Map<String, String> a = attributes(line);
                String[] resolution = a.containsKey("RESOLUTION") ? a.get("RESOLUTION").split("x") : null;
                // A missing or non-numeric BANDWIDTH gives NO_VALUE here, where the library's
                // playlist parser rejects a variant stream without BANDWIDTH.
                variants.add(new Format(String.valueOf(variants.size()), a.get("CODECS"),
                        parseInt(a.get("BANDWIDTH")),
                        resolution != null && resolution.length == 2 ? parseInt(resolution[0]) : Format.NO_VALUE,
                        resolution != null && resolution.length == 2 ? parseInt(resolution[1]) : Format.NO_VALUE, null));
                while (++i < lines.length && (lines[i].trim().isEmpty() || lines[i].trim().startsWith("#"))) {
                }
                if (firstVariantUri == null && i < lines.length) {
                    firstVariantUri = lines[i].trim();
                }
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                Map<String, String> a = attributes(line);
                TrackGroup group = new TrackGroup(new Format(a.get("NAME"), null, Format.NO_VALUE,
                        Format.NO_VALUE, Format.NO_VALUE, a.get("LANGUAGE")));
                if ("AUDIO".equals(a.get("TYPE"))) {
                    audio.add(group);
                } else if ("SUBTITLES".equals(a.get("TYPE"))) {
                    text.add(group);
                }
            }
        }
        if (firstVariantUri != null) {
            // Only the first variant's media playlist is read, and it alone supplies the timeline
            // and key tag, while the library loads each variant's playlist as it switches to it.
            lines = readPlaylist(Uri.parse(new URL(new URL(uri.toString()), firstVariantUri).toString()));
        } else {
            variants.add(new Format("0", null, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, null));
        }
        // One audio track is assumed whether or not the variants carry audio, where the library
        // learns this from the media.
        if (audio.isEmpty()) { // audio muxed into the variants
            audio.add(new TrackGroup(new Format("audio", null, Format.NO_VALUE, Format.NO_VALUE,
                    Format.NO_VALUE, null)));
        }
        return mediaPlaylist(lines, new TrackGroupArray(new TrackGroup(variants.toArray(new Format[0]))),
                new TrackGroupArray(audio.toArray(new TrackGroup[0])),
                new TrackGroupArray(text.toArray(new TrackGroup[0])));
    }

    /** Reads a media playlist: the segments' total length, whether it is live, its key tag. */
    private Loaded mediaPlaylist(String[] lines, TrackGroupArray video, TrackGroupArray audio,
            TrackGroupArray text) throws ParserException {
        double durationSeconds = 0;
        long targetDurationMs = 0;
        long programDateTimeMs = 0;
        boolean ended = false;
        byte[] drmInitData = null;
        for (String raw : lines) {
            String line = raw.trim();
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8);
                int comma = value.indexOf(',');
                try {
                    durationSeconds += Double.parseDouble(comma < 0 ? value : value.substring(0, comma));
                } catch (NumberFormatException e) {
                    throw new ParserException("Bad segment duration: " + line);
                }
            } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                targetDurationMs = parseInt(line.substring(22)) * 1000L;
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            } else if (line.startsWith("#EXT-X-PROGRAM-DATE-TIME:") && programDateTimeMs == 0) {
                programDateTimeMs = parseDate(line.substring(25));
            } else if (line.startsWith("#EXT-X-KEY:") && drmInitData == null) {
                Map<String, String> a = attributes(line);
                String format = a.get("KEYFORMAT");
                String keyUri = a.get("URI");
                if (!"NONE".equals(a.get("METHOD")) && format != null && format.startsWith("urn:uuid:") && keyUri != null) {
                    int base64 = keyUri.indexOf("base64,");
                    drmInitData = base64 >= 0 ? Base64.decode(keyUri.substring(base64 + 7), Base64.DEFAULT)
                            : keyUri.getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        long durationMs = Math.round(durationSeconds * 1000);
        Timeline timeline = ended ? new Timeline(durationMs, 0, 0, true, false)
                : new Timeline(durationMs, Math.max(0, durationMs - 3 * targetDurationMs), programDateTimeMs, true, true);
        return new Loaded(timeline, video, audio, text, drmInitData);
    }

    private String[] readPlaylist(Uri playlistUri) throws IOException {
        String playlist = new String(read(playlistUri, MAX_PLAYLIST_LENGTH), StandardCharsets.UTF_8);
        if (playlist.startsWith("\uFEFF")) {
            playlist = playlist.substring(1);
        }
        if (!playlist.startsWith("#EXTM3U")) {
            throw new ParserException("Input does not start with #EXTM3U: " + playlistUri);
        }
        return playlist.split("\r?\n");
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> attributes = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (m.find()) {
            String value = m.group(2);
            attributes.put(m.group(1), value.startsWith("\"") ? value.substring(1, value.length() - 1) : value);
        }
        return attributes;
    }

    private static int parseInt(String value) {
        try {
            return value == null ? Format.NO_VALUE : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return Format.NO_VALUE;
        }
    }

    private static long parseDate(String value) {
        for (String pattern : new String[] {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(value.trim()).getTime();
            } catch (ParseException e) {
                // try the next form
            }
        }
        return 0;
    }
}
