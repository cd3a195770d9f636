package prirono.platform.android.dalvik;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import prirono.platform.android.OctoLogMessageReceiver;

/**
 * Starts the Prirono client for the Android service. The client is the InfiniteMediaAcceleration
 * program that OctoInstaller unpacked into the work directory; it runs until it is stopped and
 * reports its control (OSA) port once it listens.
 */
public final class PrironoClientCreator {
	private static final String TAG = "InfiniteMediaAcceleration";

	private PrironoClientCreator() {
	}

	/**
	 * @param workDir the directory the client files were installed to
	 * @param onOsaPort run (on the client's thread) once getOsaPort() gives the port
	 */
	public static PrironoClientIntf get(String workDir, Runnable onOsaPort, NetworkStatusService networkStatus,
			OctoLogMessageReceiver logger) {
		Client client = new Client(workDir, onOsaPort, logger);
		new Thread(client, TAG).start();
		return client;
	}

	private static final class Client implements PrironoClientIntf, Runnable {
		private final String workDir;
		private final Runnable onOsaPort;
		private final OctoLogMessageReceiver logger;
		private final List<Runnable> completionHandlers = new CopyOnWriteArrayList<Runnable>();
		private boolean finished = false;
		private InfiniteMediaAcceleration process;
		private boolean stopped = false;
		private volatile int osaPort = 0;

		Client(String workDir, Runnable onOsaPort, OctoLogMessageReceiver logger) {
			this.workDir = workDir;
			this.onOsaPort = onOsaPort;
			this.logger = logger;
		}

		@Override
		public void run() {
			try {
				// The installer writes AllFilesCopied last; without it the files are incomplete.
				if (!new File(workDir, "AllFilesCopied").exists()) {
					logger.log(TAG, "Client files are not installed in " + workDir);
					return;
				}
				InfiniteMediaAcceleration p = new InfiniteMediaAcceleration(logger);
				synchronized (this) {
					if (stopped) {
						return;
					}
					process = p;
					osaPort = p.bind();
				}
				onOsaPort.run();
				p.serve();
			} catch (IOException e) {
				logger.log(TAG, "Error starting InfiniteMediaAcceleration client: " + e.getMessage());
			} finally {
				synchronized (completionHandlers) {
					finished = true;
				}
				for (Runnable r : completionHandlers) {
					r.run();
				}
			}
		}

		@Override
		public int getOsaPort() {
			return osaPort;
		}

		@Override
		public synchronized void signalAndStopMT(String reason) {
			logger.log(TAG, "Stopping client: " + reason);
			stopped = true;
			if (process != null) {
				process.stop();
			}
		}

		@Override
		public void registerCompletionHandler(Runnable r) {
			synchronized (completionHandlers) {
				if (!finished) {
					completionHandlers.add(r);
					return;
				}
			}
			r.run();
		}
	}
}
