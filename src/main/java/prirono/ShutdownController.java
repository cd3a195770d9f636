package prirono;

import prirono.jvmstats.util.IIterator;
import prirono.jvmstats.util.ObjectSet;
import prirono.jvmstats.util.OrderedSet;
import prirono.util.Runnables;

/**
 * <p>
 * Children which need to be gracefully shut down are registered by {@link #attachChildAndCheck}. Shutdown of this controller
 * runs the registered child tasks, and completion callbacks run once no shutdown preventors remain.
 */
public class ShutdownController extends ShutdownBase implements TaskTarget, Lifecycle {

	@Override
	public final boolean addCompletion(Runnable completionCallback) {
		// A null callback fails the assertion. After completion the callback runs immediately and
		// false is returned.
		if (completionCallback == null) {
			Assertions.check(false, "Cannot add an null pointer as runnable");
		}
		if (this.completionCallbacks != null) {
			return this.completionCallbacks.add(completionCallback);
		} else {
			completionCallback.run();
			return false;
		}
	}

	@Override
	public final boolean isCompleted() {
		return this.completionCallbacks == null;
	}

	@Override
	public final boolean unregisterCompleted(Runnable callback) {
		if (callback == null) {
			Assertions.checkLogged(false, "Asked to unregisterCompleted a null pointer?");
		}
		return this.completionCallbacks != null ? this.completionCallbacks.remove(callback) : false;
	}

	@Override
	protected final boolean shutdownWithStatus(int status, Object data) {
		// A non-shutdown status is logged and replaced with 40025 rather than rejected.
		if (!RunStatus.isShutdown(status)) {
			Logger.log("Not a shutdown status: " + RunStatus.describe(status), 5, "StdShtdn");
			status = 40025;
		}
		if (isShuttingDown()) {
			return false;
		}

		final Object reason = transformReason(status, data);
		// Checked again because transformReason can start a shutdown itself; then the rest
		// proceeds only if the child tasks still exist, otherwise true is returned at once.
		if (isShuttingDown()) {
			if (this.childShutdownTasks == null) {
				return true;
			}
		} else {
			// A rewrite may not switch between the null reason and a real reason.
			if ((reason == NullReason.NULL) != (data == NullReason.NULL)) {
				Assertions.checkLogged(false, "Illegal reason rewrite by " + this);
			}
			recordStatus(status, reason);
		}

		// The count is raised around the child shutdowns so that a child finishing synchronously
		// cannot trigger finishShutdown before all children have been started.
		this.preventorCount++;
		this.pendingReason = null;
		
		beforeChildShutdown();
		runChildShutdowns();
		
		this.preventorCount--;
		afterChildShutdown();
		
		finishShutdown();

		return true;
	}

	/**
	 * Returns the shutdown reason which will be recorded. Subclasses may override it to replace the reason; by default it is
	 * returned unchanged.
	 * 
	 * @param status Shutdown status
	 * @param reason Shutdown information
	 * @return Shutdown information which will be recorded
	 */
	protected Object transformReason(int status, Object reason) {
		return reason;
	}

	/**
	 * Initializes new ShutdownController
	 * 
	 * @param transport Parent component
	 */
	public ShutdownController(Component transport) {
		super(transport);
		this.completionCallbacks = new OrderedSet(7);
		this.childShutdownTasks = new OrderedSet(7);
		this.shutdownPreventors = new ObjectSet(7);
	}

	private OrderedSet completionCallbacks;

	private void finishShutdown() {
		// Completion runs only once shutting down and with no preventor left; null callbacks mean
		// it has already run.
		if (isShuttingDown() && this.preventorCount <= 0) {
			if (this.completionCallbacks == null) {
				return;
			}
			if (this.completionCallbacks.isEmpty()) {
				this.completionCallbacks = null;
			} else if (this.completionCallbacks.size() == 1) {
				// Each branch nulls the set before running callbacks so callbacks added meanwhile
				// run immediately.
				final Runnable pop = (Runnable) this.completionCallbacks.getFirstKey();
				this.completionCallbacks = null;
				pop.run();
			} else {
				IIterator iterator = this.completionCallbacks.iterator();
				this.completionCallbacks = null;

				while (iterator.hasNext()) {
					final Runnable pop = (Runnable) iterator.next();
					pop.run();
				}
			}
			onCompleted();
		}
	}

	protected final void attachChild(TaskTarget t) {
		attachChildWithLabel(t, true, true, "\ueecc");
	}

	/**
	 * Attaches the child and adds it to the children waited on during shutdown.
	 * 
	 * @param childTask New child to be attached and waited to shut down
	 * @return Result of {@link #addChild}
	 */
	protected final boolean attachChildAndCheck(TaskTarget childTask) {
		// The label completion is not added as a child runnable here; addChild registers the child
		// for shutdown.
		attachChildWithLabel(childTask, true, false, "\ueecc");
		return addChild(childTask);
	}

	protected final boolean addChild(TaskTarget childTask) {
		// An already completed child needs no tracking; the result is whether this controller is
		// open.
		if (childTask.isCompleted()) {
			return isOpen();
		}
		if (this.completionCallbacks != null) {
			ChildShutdownTask closeme = new ChildShutdownTask(this, childTask);
			childTask.addCompletion(closeme);
			if (this.childShutdownTasks != null) {
				if (!this.childShutdownTasks.add(closeme)) {
					Logger.log("Child already added: " + childTask, 5, "StdShtdn");
				}
				return isOpen();
			} else {
				// Child shutdown has already run, so the task runs at once and false is returned.
				closeme.run();
				return false;
			}
		} else {
			// This controller has completed, so the child is given a completed task instead of
			// being tracked.
			childTask.addCompletion(completedTask());
		}
		return false;
	}

	protected final void attachChildWithLabel(TaskTarget childTask, boolean exit, boolean alwaysReturn, String label) {
		LabeledCompletion pho = new LabeledCompletion(this, childTask, label, exit);
		// The child runnable is added only when the completion was queued and alwaysReturn is set.
		if (childTask.addCompletion(pho) && (alwaysReturn)) {
			addChildRunnable(Runnables.withCompletion(childTask, pho));
		}
	}

	private int preventorCount = 0;

	private final ObjectSet shutdownPreventors;

	/**
	 * Must pair with a successful preventShutdownBy; an unknown preventor is logged, and the count
	 * never drops below zero.
	 */
	protected final void allowShutdownBy(Object preventor) {
		if (!this.shutdownPreventors.remove(preventor)) {
			Assertions.checkLogged(false, "id is an unknown shutdown preventor (" + this.shutdownPreventors.size() + "): " + preventor);
		}
		if (this.preventorCount <= 0) {
			Logger.log("Cannot allow shutdown on " + this + " class " + getClass(), 5, "StdShtdn");
		} else {
			this.preventorCount--;
			finishShutdown();
		}
	}

	protected final boolean preventShutdownBy(Object preventor) {
		// Once completed no preventor is accepted and false is returned.
		if (isCompleted()) {
			return false;
		}
		this.preventorCount++;
		if (!this.shutdownPreventors.add(preventor)) {
			Assertions.checkLogged(false, "id already prevents shutdown: " + preventor);
		}
		return true;
	}

	/**
	 * Exchange normal status with other normal status.
	 * 
	 * @param newStatus Status to record
	 * @return previous status
	 */
	protected final int exchangeStatus(int newStatus) {
		// Only running statuses are exchanged; a closed controller keeps its status, and the
		// current status is returned either way.
		if (!RunStatus.isRunning(newStatus)) {
			Logger.log("Not a running status " + RunStatus.describe(newStatus), 5, "StdShtdn");
			return this.status;
		} else {
			if (isOpen()) {
				final int result = this.status;
				this.status = newStatus;
				return result;
			} else {
				return this.status;
			}
		}
	}

	private OrderedSet childShutdownTasks;

	protected final void beforeChildShutdown() {

	}

	protected final void afterChildShutdown() {

	}

	private void runChildShutdowns() {
		if (this.childShutdownTasks == null) {
			return;
		}
		if (this.childShutdownTasks.isEmpty()) {
			this.childShutdownTasks = null;
			return;
		}
		if (this.childShutdownTasks.size() == 1) {
			final Runnable pop = (Runnable) this.childShutdownTasks.getFirstKey();
			this.childShutdownTasks = null;
			pop.run();
			return;
		}
		// Iterator is taken before nulling the field, so children added during the loop run
		// immediately.
		IIterator i = this.childShutdownTasks.iterator();

		this.childShutdownTasks = null;
		while (i.hasNext()) {
			final Runnable pop = (Runnable) i.next();
			pop.run();
		}
	}

	protected final boolean addChildRunnable(Runnable task) {
		// Fails with a NullPointerException on a null task
		if (task == null) {
			task.getClass();
		}
		if (this.childShutdownTasks != null) {
			return this.childShutdownTasks.add(task);
		} else {
			task.run();
			return false;
		}
	}

	/**
	 * Called once the shutdown has finished and the completion callbacks have run.
	 */
	protected void onCompleted() {
		// Do nothing
	}

}
