/*
 * run takes the pending selection keys, copies each key's ready ops to its attached channel and
 * runs that channel's handlers. It stops early once the selector is done and then runs the queued
 * tasks. While this loop runs, iterating is true, and channels skip waking the select task. On
 * shutdown, transformReason fails every registered channel under selectLock. The constructor
 * attaches the waker and the task queue, then starts the select thread unless shutdown is already
 * under way.
 */
package prirono;

import java.io.IOException;

import prirono.jvmstats.util.Collection;
import prirono.jvmstats.util.IIterator;
import prirono.jvmstats.util.IdentitySet;
import prirono.util.TaskQueue;

/**
 * Dispatches the handlers of TCP channels that are ready.
 */
public final class TcpSelector extends ShutdownController implements Runnable {

    private static final Result fatalError = ErrorResult.create(40107, "Fatal problem with TcpSelector");

    boolean                  					closed = false;
    final TaskQueue      				taskQueue = new TaskQueue();

    final Monitor 					selectLock = Monitor.create(this +" select");

    final Owner2         								owner;
    final ChannelFactory          							channelFactory;
    final SocketSystem 									system;
    final Waker		waker;
    final IdentitySet       		   channels = new IdentitySet();
    SelectThread                                        selectThread;
    SelectTask                                   selectTask;
    SelectTask                                   shutdownTask;
    boolean                                             iterating = false;
    SelectProgress							progress;
    Collection                                   pending;
    RunnableRegistry 												runnables;

    /**
     * The registry is created on first use; the select task, if any, is woken so the runnable is
     * noticed.
     */
    private void queueRunnable(Runnable r) {
        synchronized (selectLock) {
            if (runnables == null) {
                runnables = new RunnableRegistry();
            }
            runnables.add(r);
            SelectTask c = selectTask;
            if (c != null)
                c.wakeup();
        }
    }

	@Override
	public void run() {

        SelectProgress progress = this.progress;
        // Reports the number of pending keys before dispatching them.
        if (progress != null)
            progress.update(pending.size());


        iterating = true;

        ChannelKey key;

        // pending must be set before run is called; it is set to null when the loop ends.
        IIterator it =	 pending.iterator();

        // Stops between channels once the selector is done, leaving the remaining keys
        // undispatched.
        while (it.hasNext() && !isDone()) {
                key = (ChannelKey)it.next();
            TcpChannel channel = (TcpChannel) key.getAttachment();
            channel.setReady(key.readyOps());
            channel.dispatchHandlers();
        }

        iterating = false;
        pending = null;

        // Queued tasks run only after every handler in this round.
        this.taskQueue.runAll();
	}

	@Override
	protected Object transformReason(int reason, Object why) {
       synchronized (selectLock) {
     	  this.setReason(reason, why);
    	  if(this.shutdownTask!=null)
    		  this.shutdownTask.cancel();

          // keys() gives an array, so channels that remove themselves from the set while failing
          // do not disturb the loop.
          Object[] keys = channels.keys();
          for (int i=0; i<keys.length; i++) {
              TcpChannel tc = (TcpChannel)keys[i];
              tc.fail(this.getFailure());
              // Ready -1 sets every bit, so any handler still registered on the channel runs once
              // more.
              tc.setReady(-1);
              tc.dispatchHandlers();
          }
       }
 		return super.transformReason(reason, why);
	}

	@Override
	public void fail(Failure program) {
		// Acts only while running: status 10007 is set, the shutdown task is woken, and the
		// failure is handled.
		if(this.isRunning()){
		  this.exchangeStatus(10007);
		  this.wakeSelectTask();
		  this.handleFailure(program);
		}
	}

    public TcpSelector(Owner2 owner, Component component) throws IOException {
        super(component);
        this.owner = owner;
        this.channelFactory = owner.channelFactory;
        this.system = component.getServices().socketSystem;
        this.waker = new Waker(component);
        this.attach(waker);
        this.attach(taskQueue);
        selectThread = new SelectThread(this);
        // If preventShutdownBy returns false, the select thread is created but never launched.
        if(!this.preventShutdownBy(this)) return;
        selectThread.launch();
    }

    @Override
	public String toString() {
        return "TCP selector for "+ this.component;
    }


    static Result getFatalError() { return fatalError; }

    /**
     * Creates a new Acceptor, which accepts connections on the given endpoint.
     *
     * @return the new Acceptor
     * @throws IOException if the channel cannot be opened
     */
	public Acceptor createAcceptor(Endpoint socketAddress, boolean flag) throws IOException {
        return new Acceptor(this, this.channelFactory.openServer(this.system, socketAddress, flag));
    }

    public TcpConnector createConnector(boolean nagle, Endpoint addrInfo) throws IOException {
        return new TcpConnector(this, this.channelFactory.openClient(this.system, nagle ,addrInfo), false);
    }

    public TcpConnector createUnboundConnector() throws IOException {
        return new TcpConnector(this, this.channelFactory.openUnbound(this.system), false);
    }

	void wakeSelectTask() {
		// Wakes the shutdown task only, and only when one is set.
		if(this.shutdownTask!=null)
			this.shutdownTask.wakeup();
	}
}
