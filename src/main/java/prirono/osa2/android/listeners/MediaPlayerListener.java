package prirono.osa2.android.listeners;

/**
 * Handed out with a stream url; the media player tells through it when playback has started.
 */
public interface MediaPlayerListener {
	void onMediaPlaybackStarted();
}
