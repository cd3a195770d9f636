/*
 * Wraps a non-blocking native stream and registers it with a TcpSelector under the selector's
 * select lock, attaching itself to the key it gets back. Interest changes made through
 * InterestSocket are forwarded to that key. complete records the first result, removes the channel
 * from the selector, closes the socket, the key and the stream, and then runs the completion
 * listeners.
 */
package prirono;

import java.io.IOException;

public abstract class TcpChannel extends InterestSocket implements RegistrationKey  {
	final TcpSelector         selector;
	final private NativeSocket stream;
	private final RunnableRegistry completion;
	Result result = null;
	ChannelKey selectionKey;

	/**
	 * Returns 10000 while the channel runs, else the code of its result.
	 */
	@Override
	public final int getErrorCode() {
		// 10000 is the code reported while no result exists; after that the result's own code is
		// returned.
		return result == null ? 10000 : this.result.getCode();
	}

	TcpChannel(TcpSelector selector, NativeSocket stream) throws IOException {
		super(selector.component);
		this.completion = new RunnableRegistry();
		this.selector = selector;
		this.stream = stream;
		// The stream is made non-blocking before it is registered with the select task.
		stream.setBlocking(false);
		synchronized (selector.selectLock) {
			// A closed selector gets no new channel: the stream is closed and registration fails.
			if (selector.closed) {
				stream.close();
				throw new ChannelRegistrationException();
			}
			selector.channels.add(this);
			// Without a select task no key is created, so applyInterest does nothing until rebind
			// registers the stream.
			if (selector.selectTask!=null) {
				// The select task is woken only when the selector is not in its dispatch loop.
				if (!selector.iterating)
		    		selector.selectTask.wakeup();
				if ((selectionKey = stream.register(selector.selectTask))!=null) {
					selectionKey.attach(this);
				} else {
					selector.channels.remove(this);
					stream.close();
					throw new ChannelRegistrationException();
				}
			}
		}
	}

	/**
	 * Finishes the channel with the given result, closes it and runs the completion listeners.
	 * Only the first result counts.
	 */
	final void complete(Result result) {
		// Only the first result counts; later calls do nothing, including a second run of the
		// listeners.
		if (this.result==null) {
			this.result = result;
			synchronized (selector.selectLock) {
				selector.channels.remove(this);
			}
			// close clears the handlers and applies interest 0 before the key is cancelled and the
			// stream closed.
			this.close();
			if (selectionKey!=null)
				selectionKey.cancel();
			stream.close();
			this.completion.run();
		}
	}

	@Override
	protected final void applyInterest(int ops) {
		if (selectionKey!=null) {
			selectionKey.setInterestOps(ops);
			if (!selector.iterating)
				selector.wakeSelectTask();
		}
	}

	/**
	 * Returns "Running", or the text of the result once the channel is done.
	 */
	@Override
	public final String getStatusText() {
		if (result==null)
			return "Running";
		else
	    	return result.getDetail().toString();
	}
	
	@Override
	public final boolean hasCompleted() {
		return completion.hasRun();
	}

	@Override
	public final boolean removeListener(Runnable r) {
		return completion.remove(r);
	}
	
	/**
	 * Registers the stream again with the selector's current select task
	 * and restores the interest.
	 */
	final void rebind() {
		if (this.selectionKey!=null) 
			this.selectionKey.cancel();
		// register may return null; then no key is attached and the interest is not restored.
		this.selectionKey = this.stream.register(this.selector.selectTask);
		if(this.selectionKey!=null){
			this.selectionKey.attach(this);
			this.selectionKey.setInterestOps(this.getInterest());
		}
	}

	public final void abort() {
		// Unlike complete, this overwrites any earlier result and neither closes nor unregisters
		// the channel.
		this.result = ErrorResult.create(40036);
		this.completion.run();
	}

	@Override
	public final boolean isRunning() {
		return this.result==null;
	}

	@Override
	public final boolean isDone() {
		return result!=null;
	}

	@Override
	public final void fail(Failure program) {
		this.complete(program);
	}

	@Override
    public final boolean addListener(Runnable r) {
    	return this.completion.add(r);
    }

	@Override
	public final boolean isPersistent() {
		return false;
	}

	@Override
	public final Object getResult() {
		return result;
	}


}
