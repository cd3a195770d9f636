// Stand-in for ExoPlayer r2.x's Timeline: empty, or the single window of the one item a source loads.
package com.google.android.exoplayer2;

public final class Timeline {

    public static final Timeline EMPTY = new Timeline(null);

    private final Window window;

    private Timeline(Window window) {
        this.window = window;
    }

    /**
     * @param durationMs the window's length, or C.TIME_UNSET
     * @param defaultPositionMs where playback starts when no position is asked for
     * @param positionInFirstPeriodMs where the window starts in its period (for live HLS the
     *     playlist's program date-time, in ms since the epoch, when it gives one)
     */
    public Timeline(long durationMs, long defaultPositionMs, long positionInFirstPeriodMs,
            boolean isSeekable, boolean isDynamic) {
        this(new Window());
        window.durationMs = durationMs;
        window.defaultPositionMs = defaultPositionMs;
        window.positionInFirstPeriodMs = positionInFirstPeriodMs;
        window.isSeekable = isSeekable;
        window.isDynamic = isDynamic;
    }

    public boolean isEmpty() {
        return window == null;
    }

    public int getWindowCount() {
        return window == null ? 0 : 1;
    }

    /** Copies window windowIndex into out and returns out. */
    public Window getWindow(int windowIndex, Window out) {
        if (windowIndex != 0 || window == null) {
            throw new IndexOutOfBoundsException("window " + windowIndex + " of " + getWindowCount());
        }
        out.durationMs = window.durationMs;
        out.defaultPositionMs = window.defaultPositionMs;
        out.positionInFirstPeriodMs = window.positionInFirstPeriodMs;
        out.isSeekable = window.isSeekable;
        out.isDynamic = window.isDynamic;
        return out;
    }

    public static final class Window {
        public boolean isSeekable;
        public boolean isDynamic;
        long durationMs = C.TIME_UNSET;
        long defaultPositionMs;
        long positionInFirstPeriodMs;

        public long getDurationMs() {
            return durationMs;
        }

        public long getDefaultPositionMs() {
            return defaultPositionMs;
        }

        public long getPositionInFirstPeriodMs() {
            return positionInFirstPeriodMs;
        }
    }
}
