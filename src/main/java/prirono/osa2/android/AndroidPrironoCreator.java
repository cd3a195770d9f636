package prirono.osa2.android;

import prirono.jvmstats.util.HashMap;
import prirono.osa2.listeners.PrironoLauncher;
import prirono.osa2.listeners.ProblemListener;

/**
 * Creates and closes PrironoSystems on Android.
 */
public final class AndroidPrironoCreator {

	private AndroidPrironoCreator() {
	}

	/**
	 * Creates a system and has the launcher start its client at once; the launcher reports the
	 * client's port through the system's Connector, now or later.
	 *
	 * @param onClose run when the system is closed (for example to unbind a service); may be null
	 * @param systemProperties sent to the client when the system opens
	 */
	public static PrironoSystem create(PrironoLauncher launcher, Runnable onClose, HashMap systemProperties,
			ProblemListener problemListener, boolean enableLogs, String appHash) {
		PrironoSystem os = new PrironoSystem(onClose, systemProperties, problemListener, enableLogs, appHash);
		launcher.launchPrironoClient(os.connector);
		return os;
	}

	/** The client listens at ip:port; the system connects there unless it already is. */
	public static void setPort(PrironoSystem os, String ip, int port) {
		os.setPort(ip, port);
	}

	/**
	 * Closes the control connection, then runs the system's close hook and runOnFinish on the
	 * caller's looper.
	 */
	public static void close(PrironoSystem os, Runnable runOnFinish) {
		os.close(runOnFinish);
	}
}
