package prirono.osa2.android.listeners;

/**
 * Results of a StreamPlayer's play request. One of the resolved* calls comes first and tells how
 * seeking works for the stream; gotUrl then gives the local url the media player must open.
 */
public interface StreamPlayerListener {
	void gotUrl(String url, long seekOffset, MediaPlayerListener mediaPlayerListener);

	/** The media player seeks in the stream itself. */
	void resolvedNativeSeek(boolean isLive, String playerId);

	/** The stream cannot be seeked. */
	void resolvedNoSeek(boolean isLive, String playerId);

	/** Seeking goes through the client: a new play with a latency of up to possibleTimeShift ms. */
	void resolvedOsaSeek(boolean isLive, long possibleTimeShift, String playerId);

	void gotNewOnDemandStreamDuration(long duration);
}
