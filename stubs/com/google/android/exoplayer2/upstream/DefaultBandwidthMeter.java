// Stand-in for ExoPlayer r2.x's DefaultBandwidthMeter.
package com.google.android.exoplayer2.upstream;

import android.os.SystemClock;

/**
 * Estimates the bandwidth from the transfers it is told of (bits moved over the time one or more
 * transfers were open).
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {

    private int openTransfers;
    private long sampleStartMs;
    private long sampleBytes;
    private long bitrateEstimate = NO_ESTIMATE;

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart(DataSource source) {
        if (openTransfers++ == 0) {
            sampleStartMs = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public synchronized void onBytesTransferred(DataSource source, int bytesTransferred) {
        sampleBytes += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd(DataSource source) {
        if (--openTransfers > 0) {
            return;
        }
        long elapsedMs = SystemClock.elapsedRealtime() - sampleStartMs;
        if (elapsedMs > 0 && sampleBytes > 0) {
            bitrateEstimate = sampleBytes * 8000 / elapsedMs;
        }
        sampleBytes = 0;
    }
}
