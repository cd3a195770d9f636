/*
 * Sync object that schedules through the SyncBase hooks and reads time from the supplied clock;
 * syncAfter reports true, syncNow reports false.
 */
package prirono;

/**
 * Default sync object backed by a clock.
 */
public final class DefaultSyncObject extends SyncBase {

	private final Clock2 clock;

	@Override
	public boolean syncAfter(Monitor monitor, long delay) {
		scheduleAt(delay);
		return true;
	}

	public DefaultSyncObject(Clock2 clock) {
		this.clock = clock;
	}

	@Override
	public String toString() {
		return "Default sync object";
	}

	@Override
	public final long currentTime() {
		return this.clock.now();
	}

	@Override
	public boolean syncNow(Monitor monitor) {
		scheduleNow();
		return false;
	}

}
