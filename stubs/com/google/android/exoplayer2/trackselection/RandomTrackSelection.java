// Stand-in for ExoPlayer r2.x's RandomTrackSelection: one of the tracks, drawn at random.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroup;

import java.util.Random;

public final class RandomTrackSelection extends BaseTrackSelection {

    public static final class Factory implements TrackSelection.Factory {
        @Override
        public RandomTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            return new RandomTrackSelection(group, tracks);
        }
    }

    private final int selectedIndex;

    public RandomTrackSelection(TrackGroup group, int... tracks) {
        super(group, tracks);
        // Drawn once and kept, while ExoPlayer draws again each time the selection updates.
        selectedIndex = new Random().nextInt(tracks.length);
    }

    @Override
    protected int getSelectedIndex() {
        return selectedIndex;
    }
}
