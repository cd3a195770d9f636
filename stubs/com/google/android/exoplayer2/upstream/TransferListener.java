// Stand-in for ExoPlayer r2.x's TransferListener: told of the bytes a DataSource moves.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {

    void onTransferStart(DataSource source);

    void onBytesTransferred(DataSource source, int bytesTransferred);

    void onTransferEnd(DataSource source);
}
