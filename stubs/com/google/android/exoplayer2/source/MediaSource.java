// Stand-in for ExoPlayer r2.x's MediaSource: media the player can load.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

public interface MediaSource {

    /** Opens the media and tells what it holds. Blocks: the player calls it off the main thread. */
    Loaded load() throws IOException;

    /** What loading revealed: the timeline, the track groups per track type, DRM init data. */
    final class Loaded {
        public final Timeline timeline;
        public final TrackGroupArray video;
        public final TrackGroupArray audio;
        public final TrackGroupArray text;
        /** The scheme data of protected media, or null when the media is clear. */
        public final byte[] drmInitData;

        public Loaded(Timeline timeline, TrackGroupArray video, TrackGroupArray audio,
                TrackGroupArray text, byte[] drmInitData) {
            this.timeline = timeline;
            this.video = video;
            this.audio = audio;
            this.text = text;
            this.drmInitData = drmInitData;
        }
    }
}
