/*
 * Integer counter whose additions are synchronized and return the new total.
 */
package prirono.util;

import prirono.Monitor;

public final class IntCounter extends Monitor {

	private int i = 0;

	public synchronized int addAndGet(int add) {
		return i += add;
	}

	@Override
	public String toString() {
		return String.valueOf(i);
	}
}
