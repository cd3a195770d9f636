/*
 * Runs the Android client by starting a port server for the OSA process and then launching the
 * external native client through a separate launcher task. onStart must find a marker file in the
 * work directory before anything is bound. After that check, the server is registered with the
 * client and started, and the launcher runs once the server reports it has started.
 * Package-private static accessors let helper classes in this package, such as the launcher and
 * the shutdown task, reach private fields and protected base-class methods. Shutdown is requested
 * by posting a DalvikShutdownTask to the core executor.
 */
package prirono.platform.android.dalvik;

import java.io.File;

import prirono.BindPolicy;
import prirono.ClientBase;
import prirono.Component;
import prirono.NetAddress;
import prirono.PortMonitor;
import prirono.PortServer;
import prirono.Result;
import prirono.Service;
import prirono.Shutdownable;
import prirono.platform.android.OctoLogMessageReceiver;
import prirono.util.Listener;

/**
 * This is the Client implementation that starts up and talks to the external OSA process on
 * Dalvik/Android. Clients are actually external binaries, but we implementent this API to
 * start up the native code that drives the Prirono Client.
 */
public final class DalvikClient extends ClientBase implements PrironoClientIntf {

	private PortServer osaServer;
	private int osaPort;
	/**
	 * Created once with a reference back to this client. onStart hands it to the server as its
	 * on-started callback.
	 */
	private final Runnable launcherTask = new DalvikClientLauncher(this);
	private final PortMonitor portMonitor = new DalvikPortMonitor(this);
	private final String workDir;
	private Runnable completionHandler;
	private NetworkStatusService networkStatus;
	private Listener portBinder;
	private OctoLogMessageReceiver logReceiver;

	public DalvikClient(Component pc, String workDir, Runnable completionHandler, NetworkStatusService ns, OctoLogMessageReceiver logReceiver) {
		super(pc);
		this.workDir = workDir;
		this.completionHandler = completionHandler;
		this.networkStatus = ns;
		// Constructed with true. The shutdown task fires it before scheduling its final step.
		this.portBinder = new Listener(true);
		this.logReceiver = logReceiver;
	}

	static boolean failWithCode(DalvikClient client, int code) {
		return client.fail(code);
	}

	static boolean registerResource(DalvikClient client, Shutdownable resource) {
		return client.register(resource);
	}

	static void scheduleAfter(DalvikClient client, long delay, Runnable task) {
		client.schedule(delay, task);
	}

	static String getWorkDir(DalvikClient client) {
		return client.workDir;
	}

	/**
	 * Maps the lifecycle to a code: 0 while running, 1 once stopped and 2 otherwise.
	 */
	@Override
	public int status() {
		if (isRunning()) {
			return 0;
		}
		if (isStopped()) {
			return 1;
		}
		return 2;
	}

	static Runnable getCompletionHandler(DalvikClient client) {
		return client.completionHandler;
	}

	static void setOsaPort(DalvikClient client, int port) {
		client.osaPort = port;
	}

	static OctoLogMessageReceiver getLogReceiver(DalvikClient client) {
		return client.logReceiver;
	}

	static boolean attachResource(DalvikClient client, Shutdownable resource) {
		return client.attach(resource);
	}

	static NetworkStatusService getNetworkStatus(DalvikClient client) {
		return client.networkStatus;
	}

	/**
	 * Starts the OSA port server once all client files have been copied into the work directory.
	 */
	@Override
	protected void onStart() {
		File wd = new File(workDir);
		// The marker file must exist before the port server starts. Without it the client fails
		// with code 40039 and no server is created.
		if (!new File(wd, "AllFilesCopied").exists()) {
			fail(40039);
			return;
		}
		BindPolicy bp = PortServer.createBindPolicy(7137, 300, 20);
		osaServer = new PortServer(core.getNetwork(), NetAddress.ANY, bp, false, true);
		register(osaServer);
		osaServer.start();
		// The launcher runs on the server's started callback and checks isBound itself, so a
		// failed bind is reported there rather than here.
		osaServer.onStarted(launcherTask);
	}

	@Override
	public void registerCompletionHandler(Runnable r) {
		addCompletionHandler(r);
	}

	@Override
	public void signalAndStopMT(String sessionName) {
		// The shutdown work runs on the core executor, not on the caller's thread.
		core.execute(new DalvikShutdownTask(this, sessionName));
	}

	@Override
	public int getOsaPort() {
		// Returns whatever setOsaPort last stored, or 0 before any call.
		return osaPort;
	}

	static PortMonitor getPortMonitor(DalvikClient client) {
		return client.portMonitor;
	}

	static Listener getPortBinder(DalvikClient client) {
		return client.portBinder;
	}

	static Runnable createRunnable(DalvikClient client, Result result) {
		return client.createRunnable(result);
	}

	static boolean handleEvent(DalvikClient client, Service service, String description) {
		return client.handleEvent(service, description);
	}

	static PortServer getOsaServer(DalvikClient client) {
		return client.osaServer;
	}
}
