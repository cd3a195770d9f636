package prirono;

import java.io.IOException;

import prirono.jvmstats.util.IIterator;

/**
 * Thread that runs the select loop of a TcpSelector.
 * The selector is recreated after failures and when it appears to be spinning.
 */
public final class SelectThread extends OctoThread {

    final TcpSelector factory;

    @Override
    public void run() {
        Logger.log("Select thread started for factory " + factory.provider, 15, "TcpSel");
        // s records the exit reason that the finally block uses to choose which channels to
        // terminate.
        Result s = ReasonTable.DEFAULT;
        try {
            if (!recreateSelector()) {
                factory.failed = true;
                s = TcpSelector.failureReason();
                return;
            }
            int workaround = 0;
            // Counts consecutive select exceptions; after 5 the thread gives up.
            int mytimeouts = 0; // num of timeouts since last success
            while (true) {
                if (!factory.isRunning()) {
                    s = NullReason.OK;
                    return;
                }

                // check for the need to change interestOps
                RunnableRegistry quick;
                // The pending task is taken and interest ops updated under the lock before
                // blocking, so registrations made meanwhile are not lost.
                synchronized (factory.lock) {
                    quick = factory.pendingTask;
                    if (quick != null) {
                        TcpSelector.selectorOf(factory).prepareSelect();
                        factory.pendingTask = null;
                    }
                }

                try {
                    // a select call here will block the thread
                    factory.selectedKeys = TcpSelector.selectorOf(factory).select();
                }
                catch (IOException ioe) {
                    if (!factory.isRunning()) {
                        s = NullReason.OK;
                        return;
                    }
                    Logger.logException(ioe, "Select failed for " + TcpSelector.selectorOf(factory) + ": ", 138, "TcpSel");
                    if (quick != null) {
                        // The taken task is rescheduled even when select fails, so it is not
                        // dropped.
                        factory.reactor.schedule(quick);
                    }
                    mytimeouts++;
                    if (mytimeouts >= 5) {
                        Logger.log(mytimeouts + " consecutive selector failures. Give up!", 10, "TcpSel");
                        factory.failed = true;
                        s = TcpSelector.failureReason();
                        return;
                    }
                    if (!recreateSelector()) {
                        factory.failed = true;
                        s = TcpSelector.failureReason();
                        return;
                    }
                    continue;
                }

                if (quick != null) {
                    factory.reactor.schedule(quick);
                }

                if (factory.selectedKeys.size() == 0) {
                    // check to see if we are busy waiting (JDK bug). After 1000 busy waits we recreate the selector and continue
                    workaround++;
                    if (workaround >= 1000) {
                        Logger.log("Selector is probably spinning. Recreate it as workaround for jdk bug", 10, "TcpSel");
                        if (!recreateSelector()) {
                            factory.failed = true;
                            s = TcpSelector.failureReason();
                            return;
                        }
                        workaround = 0;
                    }
                    // An empty select still counts as success for the failure counter.
                    mytimeouts = 0;
                    continue;
                }
                workaround = 0;
                mytimeouts = 0;

                // perform the keys part of the selection loop here;
                if (!factory.reactor.processSelectedKeys(factory)) {
                    s = NullReason.OK;
                    return;
                }
                // the queue for the select thread is only executed when all selection keys have been processed
                factory.selectQueue.runAll();
            }
        }
        finally {
            TcpChannel[] terminating;
            // Only failure terminates registered channels; a normal exit passes an empty array.
            if (s == TcpSelector.failureReason()) {
                // on failure all registered channels are terminated
                synchronized (factory.lock) {
                    terminating = new TcpChannel[factory.channels.size()];
                    factory.channels.keys(terminating);
                }
            }
            else {
                // normal termination
                terminating = new TcpChannel[0];
            }

            // Stop selector
            if (TcpSelector.selectorOf(factory) != null) {
                TcpSelector.selectorOf(factory).close();
            }

            // notify TcpChannel that the thread has finished
            factory.executor().schedule(new TaskBatchRunner(this, terminating, s));
            Logger.log(factory + ": select thread exits with status " + factory.status(), 15, "TcpSel");
        }
    }

    /**
     * Is used after a selector failure to recreate a selector.
     * @return whether successful
     */
    private boolean recreateSelector() {
        // The old selector and selection are cleared under the lock before opening, so readers
        // never see a closed selector.
        synchronized (factory.lock) {
            if (TcpSelector.selectorOf(factory) != null) {
                TcpSelector.selectorOf(factory).close();
                TcpSelector.setSelector(factory, (ChannelSelector) null);
            }
            TcpSelector.setSelection(factory, null);
        }

        // try to open a new selector
        ChannelSelector nS;
        try {
            // Opened outside the lock because opening may block or fail.
            nS = factory.provider.open(factory.reactor);
        }
        catch (IOException ioe2) {
            Logger.logException(ioe2, "Could not create new selector!", 5, "TcpSel");
            return false;
        }

        // Notify all TcpChannels that a new selector is now used
        synchronized (factory.lock) {
            // Channels are told of the new selector while the lock is still held.
            TcpSelector.setSelector(factory, nS);
            for (IIterator mcI = factory.channels.keyIterator(); mcI.hasNext();) {
                ((TcpChannel) mcI.next()).selectorChanged();
            }
        }
        factory.executor().schedule(new SelectorChangedTask(this, nS));
        return true;
    }

    SelectThread(TcpSelector tcpSelector) {
        super(tcpSelector.reactor.name + ":select");
        this.factory = tcpSelector;
    }

    static TcpSelector getFactory(SelectThread thread) {
        return thread.factory;
    }
}
