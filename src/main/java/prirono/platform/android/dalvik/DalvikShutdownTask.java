/*
 * Fires the client's port-binder listener, then schedules the client's result runnable for the
 * named session after a delay of 10000.
 */
package prirono.platform.android.dalvik;

import prirono.LogChainBase;

public class DalvikShutdownTask implements Runnable {
	final DalvikClient client;
	private final String sessionName;

	@Override
	public void run() {
		DalvikClient.getPortBinder(client).fire();
		DalvikClient.scheduleAfter(client, 10000L, DalvikClient.createRunnable(client, new LogChainBase(sessionName)));
	}

	DalvikShutdownTask(DalvikClient client, String sessionName) {
		this.client = client;
		this.sessionName = sessionName;
	}
}
