/*
 * Mutable holder with no constructor arguments: each field stays 0 or null until its setter runs,
 * and nothing checks that the indices, group, format and type set on one instance agree with each
 * other.
 */
package com.cyneria.digimultidrmlibrary;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

/**
 * One track of the content: where the player holds it (renderer, group and index in the group)
 * and what it is (track type, format).
 */
public class DigiTrack {

    private int rendererIndex;
    private int groupIndex;
    private TrackGroup trackGroup;
    private Format format;
    /**
     * Stored as given; nothing in this class makes it unique.
     */
    private int uniqueId;
    private int index;
    /**
     * Kept as a plain int; no value is checked or restricted here.
     */
    private int trackType;

    public void setRendererIndex(int rendererIndex) {
        this.rendererIndex = rendererIndex;
    }

    public int getRendererIndex() {
        return rendererIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setTrackGroup(TrackGroup trackGroup) {
        this.trackGroup = trackGroup;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public void setUniqueId(int uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setTrackType(int trackType) {
        this.trackType = trackType;
    }

    public int getTrackType() {
        return trackType;
    }
}
