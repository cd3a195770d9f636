package prirono;

import prirono.jvmstats.util.IIterator;
import prirono.jvmstats.util.OrderedSet;

/**
 * Repository of Runnables.
 * 
 */
public final class RunnableRegistry implements Runnable {

	private OrderedSet callbacks = new OrderedSet(4);

	/**
	 * Runs all registered runnables once and closes the registry. Runnables added afterwards are run immediately.
	 */
	@Override
	public void run() {
		// Null means the registry has already run, so a second run does nothing.
		if (this.callbacks == null) {
			return;
		}
		if (this.callbacks.isEmpty()) {
			// The set is cleared before any runnable runs, so a runnable that calls addRunnable
			// during the run is executed at once instead of being queued.
			this.callbacks = null;
			return;
		}
		if (this.callbacks.size() == 1) {
			final Runnable pop = (Runnable) this.callbacks.getFirstKey();
			this.callbacks = null;
			pop.run();
			return;
		}
		// Iterator is taken before the field is nulled so the pending runnables are still
		// reachable.
		final IIterator iterator = this.callbacks.iterator();
		this.callbacks = null;

		while (iterator.hasNext()) {
			final Runnable pop = (Runnable) iterator.next();
			pop.run();
		}
	}

	/**
	 * Registers the runnable. If the registry has already run, the runnable is executed immediately and false is returned.
	 * 
	 * @param runnable Runnable to add
	 * @return If operation was successful
	 */
	public boolean addRunnable(Runnable runnable) {
		if (runnable == null) {
			Assertions.check(false, "Cannot add an null as runnable");
		}
		// After run, additions execute synchronously and report false.
		if (this.callbacks == null) {
			runnable.run();
			return false;
		} else {
			return this.callbacks.append(runnable);
		}
	}

	/**
	 * Unregister the runnable previously added using {@link #addRunnable}.
	 * 
	 * @param runnable runnable task to remove
	 * @return Ok
	 */
	public boolean removeRunnable(Runnable runnable) {
		if (runnable == null) {
			Assertions.checkLogged(false, "Asked to unregister a null pointer?");
		}
		// Removing after run always returns false.
		return this.callbacks != null ? this.callbacks.remove(runnable) : false;
	}

	/**
	 * Like addRunnable, but a runnable already registered is not appended twice.
	 */
	public boolean addRunnableUnique(Runnable runnable) {
		if (runnable == null) {
			Assertions.check(false, "Cannot add an null pointer as runnable");
		}
		if (this.callbacks == null) {
			runnable.run();
			return false;
		} else {
			return this.callbacks.addUnique(runnable);
		}
	}

	public boolean isDone() {
		return this.callbacks == null;
	}

}
