/*
 * Holds completion listeners and runs them when fired, which also happens when the list is itself
 * run as a listener. The set is copied while holding the lock and dispatched after the lock is
 * released. In one-time mode the first fire discards the set, and any listener added afterwards
 * runs at once on the adding thread.
 */
package prirono.util;

import prirono.CompletionListener;
import prirono.Monitor;
import prirono.jvmstats.util.CircularArray;
import prirono.jvmstats.util.ObjectSet;

public final class CallbackList extends Monitor implements CompletionListener {

	private ObjectSet listeners = new ObjectSet(4);
	private final boolean oneTime;

	public void fire() {
		CircularArray listeners;
		synchronized (this) {
			if (this.listeners == null) {
				return;
			}
			listeners = new CircularArray(this.listeners.keys(), false);
			if (oneTime) {
				this.listeners = null;
			}
		}
		CallbackDispatcher.dispatch(listeners);
	}

	public void addListener(CompletionListener listener) {
		synchronized (this) {
			if (!oneTime || listeners != null) {
				listeners.add(listener);
				return;
			}
		}
		listener.run();
	}

	@Override
	public String toString() {
		synchronized (this) {
			if (listeners == null) {
				return "Listener(" + super.toString() + "," + oneTime + ",fired)";
			} else {
				return "Listener(" + super.toString() + "," + oneTime + "," + listeners.size() + ")";
			}
		}
	}

	public CallbackList(boolean oneTime) {
		this.oneTime = oneTime;
	}

	public CallbackList() {
		this(false);
	}

	@Override
	public void run() {
		fire();
	}
}
