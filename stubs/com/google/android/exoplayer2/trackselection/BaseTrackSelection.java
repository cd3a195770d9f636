// Stand-in for ExoPlayer r2.x's BaseTrackSelection: a selection among some tracks of a group.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

public abstract class BaseTrackSelection implements TrackSelection {

    protected final TrackGroup group;
    protected final int[] tracks;

    protected BaseTrackSelection(TrackGroup group, int... tracks) {
        this.group = group;
        this.tracks = tracks;
    }

    /** Which of tracks is selected. */
    protected abstract int getSelectedIndex();

    @Override
    public final TrackGroup getTrackGroup() {
        return group;
    }

    @Override
    public final int getSelectedIndexInTrackGroup() {
        return tracks[getSelectedIndex()];
    }

    @Override
    public final Format getSelectedFormat() {
        return group.getFormat(getSelectedIndexInTrackGroup());
    }
}
