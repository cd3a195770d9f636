package prirono.platform.android.dalvik;

/**
 * A running Prirono client as the Android service holds it.
 */
public interface PrironoClientIntf {
	/** The loopback port of the client's control (OSA) connection, 0 until it is bound. */
	int getOsaPort();

	/** Stops the client from any thread; the completion handlers run when it has ended. */
	void signalAndStopMT(String reason);

	void registerCompletionHandler(Runnable r);
}
