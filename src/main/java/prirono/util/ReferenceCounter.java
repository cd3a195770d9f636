/*
 * Counts references under a private monitor. acquire wakes waiters when the count rises from zero
 * to one.
 */
package prirono.util;

import prirono.Monitor;

public final class ReferenceCounter {
	private final Monitor lock = Monitor.create(this);
	private int num;

	public ReferenceCounter(int start) {
		num = start;
	}

	public void release() {
		synchronized (lock) {
			num--;
		}
	}

	public void acquire() {
		synchronized (lock) {
			if (++num == 1) {
				lock.notifyWaiters();
			}
		}
	}
}
