// Stand-in for ExoPlayer r2.x's DefaultTrackSelector.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Adaptive video over the first video group, the audio group in the preferred language (else the
 * first), text only in the preferred language.
 */
public class DefaultTrackSelector extends MappingTrackSelector {

    public static final class Parameters {
        public final String preferredAudioLanguage;
        public final String preferredTextLanguage;

        public Parameters() {
            this(null, null);
        }

        private Parameters(String preferredAudioLanguage, String preferredTextLanguage) {
            this.preferredAudioLanguage = preferredAudioLanguage;
            this.preferredTextLanguage = preferredTextLanguage;
        }

        public Parameters withPreferredAudioLanguage(String language) {
            return new Parameters(language, preferredTextLanguage);
        }

        public Parameters withPreferredTextLanguage(String language) {
            return new Parameters(preferredAudioLanguage, language);
        }
    }

    private final TrackSelection.Factory adaptiveVideoTrackSelectionFactory;
    private Parameters parameters = new Parameters();

    public DefaultTrackSelector(TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
        this.adaptiveVideoTrackSelectionFactory = adaptiveVideoTrackSelectionFactory;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        // Compares by identity, and the with methods always build a new object, so equal
        // parameters still invalidate, where the library compares parameters by value.
        if (parameters != this.parameters) {
            this.parameters = parameters;
            invalidate();
        }
    }

    @Override
    protected TrackSelection selectTrack(int trackType, TrackGroupArray groups) {
        if (groups.length == 0) {
            return null;
        }
        switch (trackType) {
            case C.TRACK_TYPE_VIDEO:
                TrackGroup video = groups.get(0);
                if (adaptiveVideoTrackSelectionFactory == null || video.length == 1) {
                    return new FixedTrackSelection(video, 0);
                }
                int[] all = new int[video.length];
                for (int i = 0; i < all.length; i++) {
                    all[i] = i;
                }
                return adaptiveVideoTrackSelectionFactory.createTrackSelection(video, all);
            case C.TRACK_TYPE_AUDIO:
                TrackGroup audio = inLanguage(groups, parameters.preferredAudioLanguage);
                return new FixedTrackSelection(audio != null ? audio : groups.get(0), 0);
            case C.TRACK_TYPE_TEXT:
                TrackGroup text = inLanguage(groups, parameters.preferredTextLanguage);
                return text != null ? new FixedTrackSelection(text, 0) : null;
            default:
                return null;
        }
    }

    private static TrackGroup inLanguage(TrackGroupArray groups, String language) {
        for (int i = 0; language != null && i < groups.length; i++) {
            String groupLanguage = groups.get(i).getFormat(0).language;
            // Matches a case-insensitive prefix, where the library compares normalized language
            // codes for equality.
            if (groupLanguage != null && groupLanguage.toLowerCase().startsWith(language.toLowerCase())) {
                return groups.get(i);
            }
        }
        return null;
    }
}
