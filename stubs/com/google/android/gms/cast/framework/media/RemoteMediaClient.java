// Stand-in for the Cast framework RemoteMediaClient: holds what the receiver was told to play.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;

public class RemoteMediaClient {

    private MediaInfo mediaInfo;
    private MediaLoadOptions loadOptions;

    public void load(MediaInfo mediaInfo, MediaLoadOptions loadOptions) {
        this.mediaInfo = mediaInfo;
        this.loadOptions = loadOptions;
    }

    public void stop() {
        mediaInfo = null;
        loadOptions = null;
    }

    /** The media playing on the receiver, null when stopped. */
    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public MediaLoadOptions getMediaLoadOptions() {
        return loadOptions;
    }
}
