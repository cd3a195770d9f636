// Stand-in for ExoPlayer r2.x's ParserException: media or a manifest that cannot be read.
package com.google.android.exoplayer2;

import java.io.IOException;

public class ParserException extends IOException {

    public ParserException(String message) {
        super(message);
    }
}
