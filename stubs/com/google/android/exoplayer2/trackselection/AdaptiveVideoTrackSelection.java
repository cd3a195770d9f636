// Stand-in for ExoPlayer r2.x's AdaptiveVideoTrackSelection.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

/**
 * The highest-bitrate track that fits in 3/4 of the measured bandwidth, or the lowest one while
 * nothing fits or nothing is measured.
 */
public final class AdaptiveVideoTrackSelection extends BaseTrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        private final BandwidthMeter bandwidthMeter;

        public Factory(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }

        @Override
        public AdaptiveVideoTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            return new AdaptiveVideoTrackSelection(group, tracks, bandwidthMeter);
        }
    }

    private final BandwidthMeter bandwidthMeter;

    public AdaptiveVideoTrackSelection(TrackGroup group, int[] tracks, BandwidthMeter bandwidthMeter) {
        super(group, tracks);
        this.bandwidthMeter = bandwidthMeter;
    }

    @Override
    protected int getSelectedIndex() {
        long estimate = bandwidthMeter.getBitrateEstimate();
        int lowest = 0;
        int best = -1;
        for (int i = 0; i < tracks.length; i++) {
            int bitrate = group.getFormat(tracks[i]).bitrate;
            if (bitrate < group.getFormat(tracks[lowest]).bitrate) {
                lowest = i;
            }
            // With no estimate this takes the lowest bitrate, where the library assumes a default
            // initial bitrate; the library also holds a track for a while before switching, where
            // this stub switches at once.
            if (estimate != BandwidthMeter.NO_ESTIMATE && bitrate <= estimate * 3 / 4
                    && (best < 0 || bitrate > group.getFormat(tracks[best]).bitrate)) {
                best = i;
            }
        }
        return best >= 0 ? best : lowest;
    }
}
