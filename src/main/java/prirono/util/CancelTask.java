/*
 * When run, passes the listener a log chain built from the stoppable request and the request's own
 * description.
 */
package prirono.util;

import prirono.Callback2;
import prirono.LogChainBase;
import prirono.Stoppable;

public class CancelTask implements Runnable {

	private final Callback2 listener;
	private final Stoppable request;

	CancelTask(Callback2 l, Stoppable r) {
		listener = l;
		request = r;
	}

	@Override
	public void run() {
		listener.invoke(LogChainBase.create(request, request.describe()));
	}

	@Override
	public String toString() {
		return "arNevermind on " + listener;
	}
}
