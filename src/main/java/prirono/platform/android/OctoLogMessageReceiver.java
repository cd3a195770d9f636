package prirono.platform.android;

/**
 * Receives the log lines of the Prirono client and its Android service.
 */
public interface OctoLogMessageReceiver {
	void log(String tag, String msg);
}
