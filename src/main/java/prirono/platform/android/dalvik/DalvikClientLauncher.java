/*
 * Launches the native client binary once the OSA port server has started, passing it the server's
 * bound port on the command line. It returns without doing anything if the client is closing. If
 * no port was bound, it reports the server event and logs the problem instead of launching. The
 * process is started in the client's work directory and is then watched by a ProcessMonitor
 * attached to the client.
 */
package prirono.platform.android.dalvik;

import java.io.File;
import java.io.IOException;

import prirono.PortBinder;
import prirono.util.ProcessMonitor;

/**
 * Starts up the Prirono Client particular to Android/Dalvik
 */
public class DalvikClientLauncher implements Runnable {
	final DalvikClient client;

	@Override
	public void run() {
		// A client that is already closing gets no new process.
		if (client.isClosing()) {
			return;
		}

		if (!DalvikClient.getOsaServer(client).isBound()) {
			DalvikClient.handleEvent(client, DalvikClient.getOsaServer(client),
					"Dalvik XML port binder");
			DalvikClient.getLogReceiver(client).log("InfiniteMediaAcceleration", "Couldn't find a port to bind to");
			return;
		}
		String[] cmdArray = new String[2];
		cmdArray[0] = "./InfiniteMediaAcceleration";
		PortBinder binder = DalvikClient.getOsaServer(client).getBinder();
		binder.addListener(new DalvikBindListener(this));
		// The binder gets its listener and is attached to the client before the process starts, so
		// a failed exec still leaves it attached.
		DalvikClient.attachResource(client, binder);
		// Passes the bound local port; for example, a socket bound to 7140 yields the argument
		// -dalvikport:7140.
		cmdArray[1] = "-dalvikport:" + binder.getSocket().getLocalAddress().getPort();
		final Process p;

		try {
			p = Runtime.getRuntime().exec(cmdArray, null, new File(DalvikClient.getWorkDir(client)));
		} catch (IOException x) {
			// A failed exec fails the client with code 40099 and logs the exception message, and
			// no process monitor is attached.
			DalvikClient.failWithCode(client, 40099);
			DalvikClient.getLogReceiver(client).log("InfiniteMediaAcceleration",
					"Error starting InfiniteMediaAcceleration client: " + x.getMessage());
			return; //Something went wrong, always exit
		}
		ProcessMonitor m = new ProcessMonitor(client.core, p, 15000L, 2000);
		DalvikClient.attachResource(client, m);
	}

	static DalvikClient getClient(DalvikClientLauncher launcher) {
		return launcher.client;
	}

	DalvikClientLauncher(DalvikClient client) {
		this.client = client;
	}
}
