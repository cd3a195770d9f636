package prirono;

import prirono.util.ByteChunk;

/**
 * Reads from a poll source into a buffer until the buffer is full, waiting on the source whenever no data is available.
 */
public final class PollingLoop extends Registry {

	/**
	 * Runs when polling ends with the normal shutdown status.
	 */
	public Runnable completionCallback;

	/**
	 * Listener attached to the source while waiting for data
	 */
	private final SecondaryHandle loopListener;

	/**
	 * Underlying poll source - the source of data read into the buffer.
	 */
	private final PollSource source;

	public final int pollStatus() {
		while (!isSourceFinished()) {
			int readResult = this.source.read(this.buffer);
			if (readResult <= 0) {
				// A read of zero or less means no data yet; 10000 is the waiting status that makes
				// step attach the listener.
				return 10000;
			}
			// The loop ends only when the buffer is full, so the pending status is returned only
			// then.
			this.totalRead += readResult;
		}
		return this.pendingStatus;
	}

	protected boolean isSourceFinished() {
		return this.buffer.isFull();
	}

	/**
	 * Status reported after the polling is finished.
	 */
	private int pendingStatus = 40001;

	/**
	 * Destination for {@link #source} data
	 */
	private final ByteChunk buffer;

	/**
	 * Statistics - total bytes read
	 */
	private long totalRead;

	private boolean startOnCreate;

	/** Configures the pending status - running or safe shutdown */
	public final void setRunning(boolean running) {
		// 40001 is returned on a full buffer while running, 10006 when stopping; the stopped state
		// is rechecked at once.
		pendingStatus = running ? 40001 : 10006;
		checkStopped();
	}

	/**
	 * If currently stopped - checks if there is available data and starts polling
	 */
	public final void checkStopped() {
		// Only a loop in status 10006 is restarted here; other states are left alone.
		if (status == 10006) {
			step();
		}
	}

	/**
	 * Runs one polling step, and attaches the handler if blocking
	 */
	@Override
	protected final void step() {
		int pollStatus = pollStatus();
		if (RunStatus.isShutdown(pollStatus)) {
			finish(pollStatus);
		} else {
			exchangeStatus(pollStatus);
			// Waiting: the listener is attached so the source can resume this loop.
			if (status == 10000) {
				attachWithCompletion(source, loopListener);
			} else if (status == 10006 && this.completionCallback != null) {
				this.completionCallback.run();
			}
		}
	}

	/**
	 * Constructor
	 * 
	 * @param source    Data source
	 * @param destBuffer         Buffer
	 */
	public PollingLoop(PollSource source, ByteChunk destBuffer, boolean closeInputOnEnd) {
		super(source.getInitialStatus());
		// Listener is built before attachChildAndCheck so it exists before any callback from the
		// source.
		this.loopListener = new StatusWriteListener(this);

		this.source = source;
		this.buffer = destBuffer;
		attachChildAndCheck(source);
		this.startOnCreate = closeInputOnEnd;
		// When set, the source is also registered as a child waited on during shutdown.
		if (closeInputOnEnd) {
			this.addChild(source);
		}
	}

	/**
	 * Constructor - the source is not closed at the end
	 * 
	 * @param source    Data source
	 * @param destBuffer         Buffer
	 */
	public PollingLoop(PollSource source, ByteChunk destBuffer) {
		this(source, destBuffer, false);
	}

	private void finish(int status) {
		// Only a normal end with the flag set reopens, reattaches and shuts down the source before
		// the status is handled.
		if ((status == 40001 && startOnCreate)) {
			source.open();
			this.attachChild(source);
			this.detachChild(source);
			ShutdownUtil.shutdown(this.source);
		}
		handleStatus(status);
	}

}
