// Stand-in for ExoPlayer r2.x's FrameworkMediaCrypto (the crypto type parameter); nothing is decrypted.
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {

    private FrameworkMediaCrypto() {}
}
