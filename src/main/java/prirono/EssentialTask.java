/*
 * Close hook that ties an owner channel's lifetime to a target. When it runs while the owner is
 * still open, it expects the target to be closed and closes the owner for the same reason. Two
 * tasks are equal when they link the same owner and the same target by identity, and the hash
 * combines both hashes to match.
 */
package prirono;

public final class EssentialTask implements Runnable {
	private final TaskTarget target;
	private final ChannelBase owner;
	private final int hash;
	private final String reason;

	@Override
	public void run() {
		if (!this.owner.isClosed()) {
			if (!this.target.isClosed()) {
				Assertions.check(false, "prirono.syncexec2.shutdown.ImmShutdown.java(ImmShutdown.java:166)");
			}
			// The hook is taken off the owner before the owner is closed; if the owner is already
			// closed, the hook is taken off the target instead.
			this.owner.removeCloseHook(this);
			this.owner.closeBecause(this.target, this.reason,
					"so did essential " + this.target);
		} else {
			this.target.removeCloseHook(this);
		}
	}

	@Override
	public boolean equals(final Object arg) {
		if (arg instanceof EssentialTask) {
			final EssentialTask other = (EssentialTask) arg;

			return other.owner == this.owner && other.target == this.target;
		}
		return false;
	}

	private EssentialTask(final ChannelBase owner, final TaskTarget target, final String reason) {
		this.target = target;
		this.owner = owner;
		this.hash = prirono.util.HashCombiner.combine(owner.hashCode(),
				target.hashCode());
		this.reason = reason;
	}

  @Override
  public int hashCode() {
		return this.hash;
	}

	EssentialTask(final ChannelBase owner, final TaskTarget target, final String reason,
			final EssentialTask dummy) {
		this(owner, target, reason);
	}

	@Override
	public String toString() {
		return "[[" + target + " is essential for " + owner + "]]";
	}
  
}
