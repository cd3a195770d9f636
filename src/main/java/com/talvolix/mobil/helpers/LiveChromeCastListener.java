/*
 * Receives a detected cast stream URL together with its media metadata.
 */
package com.talvolix.mobil.helpers;

import com.google.android.gms.cast.MediaMetadata;

public interface LiveChromeCastListener{

    void onChromeCastUrlDetected(String url, MediaMetadata mediaMetadata);

}
