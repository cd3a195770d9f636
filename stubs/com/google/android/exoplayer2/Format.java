// Stand-in for ExoPlayer r2.x's Format: what is known of one track.
package com.google.android.exoplayer2;

/**
 * Keeps six track fields, whereas ExoPlayer's Format also holds mime types, frame rate, channel
 * count and more.
 */
public final class Format {

    public static final int NO_VALUE = -1;

    public final String id;
    public final String codecs;
    public final int bitrate;
    public final int width;
    public final int height;
    public final String language;

    public Format(String id, String codecs, int bitrate, int width, int height, String language) {
        this.id = id;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.language = language;
    }

    @Override
    public String toString() {
        return "id=" + id + ", codecs=" + codecs + ", bitrate=" + bitrate + ", " + width + "x" + height
                + ", language=" + language;
    }
}
