// Stand-in for ExoPlayer r2.x's TrackSelection: the track chosen from a group.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public interface TrackSelection {

    interface Factory {
        /** A selection among the given tracks of group. */
        TrackSelection createTrackSelection(TrackGroup group, int... tracks);
    }

    TrackGroup getTrackGroup();

    /** The index in the group of the track now selected. */
    int getSelectedIndexInTrackGroup();

    Format getSelectedFormat();
}
