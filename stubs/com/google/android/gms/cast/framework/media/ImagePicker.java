// Stand-in for the Cast framework ImagePicker: picks the image shown for a media item.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

public abstract class ImagePicker {

    public WebImage onPickImage(MediaMetadata mediaMetadata, int type) {
        return mediaMetadata == null || !mediaMetadata.hasImages() ? null : mediaMetadata.getImages().get(0);
    }
}
