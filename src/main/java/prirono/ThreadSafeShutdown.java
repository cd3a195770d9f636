package prirono;

import prirono.jvmstats.util.IIterator;
import prirono.jvmstats.util.ObjectList;
import prirono.jvmstats.util.ObjectSet;

/**
 * Shutdown core class that has shutdown listeners and a pending counter.
 */
public class ThreadSafeShutdown extends ShutdownBase implements ShutdownAware, Lifecycle
{
    private ObjectList shutdownListeners = new ObjectList(7);
    private ObjectList stopListeners = new ObjectList(7);
    private int pendingCount;
    private final ObjectSet ids = new ObjectSet();
    protected final Monitor lock;

    /**
     * @param lock a specific, shared lock.
     */
    public ThreadSafeShutdown(Monitor lock) {
        this.pendingCount = 0;
        this.lock = lock;
    }

    /**
     * Runs the listener once shutdown has completed, or right away if it
     * already has.
     *
     * @return true if the listener was queued
     */
    public final boolean addStopListener(CompletionListener listener)
    {
        // Once shutdown listeners have fired the list is null, and the listener runs at once,
        // outside the lock.
        synchronized (lock) {
            if (shutdownListeners != null) {
                shutdownListeners.add(listener);
                return true;
            }
        }
        listener.run();
        return false;
    }

    protected final void notifyStopListeners(ChildStop cs)
    {
        ObjectList snotf = null;
        synchronized (lock) {
            if (stopListeners == null) return;
            snotf = stopListeners;
            // Nulling the list under the lock makes the listeners run at most once even with
            // racing callers.
            stopListeners = null;
            childStop = cs;
        }
        IIterator it = snotf.elements();
        while (it.hasNext()) ((CompletionListener) it.next()).run();
    }

    protected final boolean registerPending(Object id)
    {
        synchronized (lock) {
            if (isShutdown()) return false;
            pendingCount++;
            // A duplicate id still raises the count, but the set holds it once, so one
            // allowShutdown removes it and a second logs a miss.
            if (!ids.add(id)) {
                Assertions.checkLogged(false, "id exists: " + id);
            }
        }
        return true;
    }

    private void notifyIfDone()
    {
        ObjectList sful;
        synchronized (lock) {
            if (!isShutdown()) return;
            if (pendingCount > 0) return;
            // Fires shutdown listeners only once, after shutdown with no pending work.
            if (shutdownListeners == null) return;
            sful = shutdownListeners;
            shutdownListeners = null;
        }
        IIterator it = sful.elements();
        while (it.hasNext()) {
            ((Runnable) it.next()).run();
        }
    }

    protected final void allowShutdown(Object id)
    {
        synchronized (lock) {
            if (!ids.remove(id)) {
                Assertions.checkLogged(false, "id did not exists when allowing: " + id);
            }
            // The count is checked after removing the id, so a bogus id does not lower it.
            if (pendingCount <= 0) {
                Logger.log("Cannot allow shutdown"
                    , 5, "MTShutdn");
                return;
            }
            pendingCount--;
        }
        notifyIfDone();
    }

    /**
     * Changes from one running status to another while still running.
     * Returns the previous status, or the current one if nothing changed.
     */
    protected final int swapStatus(int newStatus)
    {
        if (!RunStatus.isRunningCode(newStatus)) {
            Logger.log("Not a running status " + RunStatus.nameOf(newStatus)
                , 5, "MTShutdn");
            return status;
        }
        synchronized (lock) {
            if (!isStopping()) return status;
            int old = status;
            status = newStatus;
            return old;
        }
    }
    
    /**
     * Intermediate to do postprocessing of the initial reason of a shutdown
     * request.
     */
    protected Object adjustReason(int statusCode, Object incomingReason)
    {
        return incomingReason;
    }
    
    protected final void onFinished()
    {
        
    }
    
    /**
     * Shutdown with thread protection and onFinished callback
     */
    @Override
    protected final boolean doShutdown(int code, Object incomingReason)
    {
        if (!RunStatus.isShutdownCode(code)) {
            Logger.log("Not a shutdown status " + RunStatus.nameOf(code)
                , 5, "MTShutdn");
            code = 40025;
        }
        
        synchronized (lock) {
            // The second check covers adjustReason, which may itself shut the object down.
            if (isShutdown()) return false;
            Object adjustedReason = adjustReason(code, incomingReason);
            if (isShutdown()) {
                if (stopListeners == null) return true;
            }
            else {
                if ((adjustedReason == NullReason.INSTANCE) != (incomingReason == NullReason.INSTANCE)) {
                    Assertions.checkLogged(false, "prirono.syncexec2.shutdown.MTEvtShutdown.java(MTEvtShutdown.java:478)");
                }
                setStatus(code, adjustedReason);
            }
            getChildStop(); // generate a ChildStop if required
            // Holds shutdown open while stop listeners run, so shutdown listeners cannot fire
            // before them.
            pendingCount++;
        }
        notifyStopListeners(childStop);
        synchronized (lock) {
            pendingCount--;
        }
        onFinished();
        notifyIfDone(); // complete shutdown procedures
        return true;
    }

    /**
     * Returns a description of the current state.
     */
    @Override
    public final String describe()
    {
        synchronized (lock) {
            return super.describe();
        }
    }

    /**
     * Gets the reason for which this object shut down.
     */
    @Override
    public final Object getReason()
    {
        synchronized (lock) {
            return super.getReason();
        }
    }
}
