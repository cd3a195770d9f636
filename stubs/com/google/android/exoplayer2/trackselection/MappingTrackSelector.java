// Stand-in for ExoPlayer r2.x's MappingTrackSelector.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the groups mapped to each renderer, renderers turned off and per-renderer overrides; a
 * subclass chooses the rest.
 */
public abstract class MappingTrackSelector extends TrackSelector {

    /** Forces tracks of one group, for the groups it was set with. */
    public static final class SelectionOverride {
        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }

    /** The track groups of each renderer. */
    public static final class MappedTrackInfo {
        public final int length;
        private final TrackGroupArray[] trackGroups;

        MappedTrackInfo(TrackGroupArray[] trackGroups) {
            this.trackGroups = trackGroups;
            this.length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }
    }

    private final Set<Integer> disabledRenderers = new HashSet<>();
    private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides = new HashMap<>();
    private MappedTrackInfo currentMappedTrackInfo;

    /** Null until tracks were first selected. */
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    public final void setRendererDisabled(int rendererIndex, boolean disabled) {
        if (disabled ? disabledRenderers.add(rendererIndex) : disabledRenderers.remove(rendererIndex)) {
            invalidate();
        }
    }

    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        Map<TrackGroupArray, SelectionOverride> rendererOverrides = overrides.get(rendererIndex);
        if (rendererOverrides == null) {
            rendererOverrides = new HashMap<>();
            overrides.put(rendererIndex, rendererOverrides);
        }
        rendererOverrides.put(groups, override);
        // Invalidates even when the same override is set again, while ExoPlayer returns early when
        // it is unchanged.
        invalidate();
    }

    public final void clearSelectionOverrides(int rendererIndex) {
        if (overrides.remove(rendererIndex) != null) {
            invalidate();
        }
    }

    @Override
    public final TrackSelectionArray selectTracks(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroups) {
        // The caller passes each renderer's groups here, while ExoPlayer's mapping selector
        // assigns groups to renderers itself from their capabilities.
        currentMappedTrackInfo = new MappedTrackInfo(rendererTrackGroups);
        TrackSelection[] selections = new TrackSelection[rendererTrackTypes.length];
        for (int i = 0; i < selections.length; i++) {
            if (disabledRenderers.contains(i)) {
                continue;
            }
            Map<TrackGroupArray, SelectionOverride> rendererOverrides = overrides.get(i);
            SelectionOverride override = rendererOverrides == null ? null : rendererOverrides.get(rendererTrackGroups[i]);
            selections[i] = override != null
                    ? override.factory.createTrackSelection(rendererTrackGroups[i].get(override.groupIndex), override.tracks)
                    : selectTrack(rendererTrackTypes[i], rendererTrackGroups[i]);
        }
        return new TrackSelectionArray(selections);
    }

    /** The selection for a renderer of the given track type, or null for none. */
    protected abstract TrackSelection selectTrack(int trackType, TrackGroupArray groups);
}
