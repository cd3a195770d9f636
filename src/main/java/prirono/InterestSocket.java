/*
 * Keeps up to four handlers (accept, connect, read, write) and mirrors which are set as bits 1, 2,
 * 4 and 8 in interest, passing each change to the subclass through applyInterest. When the owner
 * calls setReady and then dispatchHandlers, every handler whose bit is set in the ready mask is
 * run. A read or write handler must report progress by adding its own bit through addDoneFlags
 * while it runs, or it is dropped to stop a busy loop. close drops all handlers, zeroes the
 * interest and makes later read and write registrations no-ops.
 */
package prirono;

import prirono.util.CharArrayBuilder;

public abstract class InterestSocket extends SocketBase implements SelectableSocket, ComponentOwner {

    private PrimaryHandle         readHandler = null;
    private SecondaryHandle       writeHandler = null;
    private Runnable              acceptHandler = null;
    private Runnable              connectHandler = null;
    /**
     * Ops mask from the last setReady call, with the same bit layout as interest; dispatchHandlers
     * tests it bit by bit.
     */
    private int                   ready = 0;
    /**
     * Bit 1 accept, 2 connect, 4 read, 8 write; changed only through setInterest or close.
     */
    private int                   interest = 0;
    /** Any set of these flags are an indication that work is being done, and not just
     * a busy loop is happening */
    private int                   doneFlags;
	/**
	 * Set by close and never reset, so read and write handlers cannot be registered again on this
	 * socket.
	 */
	private boolean       			closed = false;

	private final Component component;

    public final void clearAcceptHandler(final Runnable on) {
        checkDeregistration(acceptHandler, on, "accepting");
        acceptHandler = null;
        // Clearing one bit keeps the others: an interest of 13 (accept, read, write) becomes 12.
        setInterest(interest & ~1);
    }

    public final void clearConnectHandler(final Runnable on) {
        checkDeregistration(connectHandler, on, "connect");
        connectHandler = null;
        setInterest(interest & ~2);
    }

    /**
     * @param on the handler to remove
     */
    public final void clearReadHandler(final PrimaryHandle on) {
        checkDeregistration(readHandler, on, "reading");
        readHandler = null;
        setInterest(interest & ~4);
    }

    /**
     * @param on the handler to remove
     */
    public final void clearWriteHandler(final SecondaryHandle on) {
        checkDeregistration(writeHandler, on, "writing");
        writeHandler = null;
        setInterest(interest & ~8);
    }

    /** Implement by setting the platform's current ops to ops. */
    protected abstract void applyInterest(final int ops);

    public final int getInterest() {
        return interest;
    }

    /** Register accept, connect, read and write handlers; read and write are ignored once closed. */
    public final void setAcceptHandler(final Runnable on) {
        checkRegistration(acceptHandler, on, "accepting");
        acceptHandler = on;
        setInterest(interest | 1);
    }

    public final void setConnectHandler(final Runnable on) {
        checkRegistration(connectHandler, on, "connect");
        connectHandler = on;
        setInterest(interest | 2);
    }

    public final void setReadHandler(final PrimaryHandle on) {
    	// After close the call returns before anything changes, so the interest stays 0.
    	if(closed) return;
        checkRegistration(readHandler, on, "reading");
        readHandler = on;
        setInterest(interest | 4);
    }

    public final void setWriteHandler(final SecondaryHandle on) {
    	if(closed) return;
        checkRegistration(writeHandler, on, "writing");
        writeHandler = on;
        setInterest(interest | 8);
    }

    /**
     * A different non-null handler is only logged, not refused: the caller assigns the new handler
     * right after this returns.
     */
    private void checkRegistration(final Object currently, final Object toSet,
            final String what) {
        if (currently != null && currently != toSet)
            Logger.log(currently +" already interested in "+ what +". "
                    +"Discards in favor of "+ toSet, 5,
                        "OSK2");

    }

    private void checkDeregistration(final Object onCurrently, final Object onToClear,
            final String what) {
        // Passing null, the handler that is set, or clearing when nothing is set is accepted
        // silently; any other mismatch is logged, and the caller still clears the handler.
        if (onToClear == null ||
                onCurrently == onToClear ||
                onCurrently == null)
            return; // LEGAL

        Logger.log("Attempt to deregister "+ onToClear +
                " for interest "+ what +", but current handler is "+
                        onCurrently, 138, "OSK2");
    }

    private void setInterest(int ops) {
    	// Skips applyInterest when the mask is unchanged, so repeated registrations of the same
    	// kind do not reach the platform.
    	if (ops != interest) {
    		interest=ops;
    		applyInterest(ops);
    	}
    }

    public final void addDoneFlags(final int doneFlags) {
        // dispatchHandlers sets this to 0 before each read or write handler, so only flags added
        // during that handler count.
        this.doneFlags |= doneFlags;
    }

    public final boolean closeIfInterested(final String opDescr) {
        // With no live interest nothing happens and false is returned; otherwise the socket is
        // closed and true is returned.
        if (interest == 0) return false;
        Logger.log(describeInterests(), 15, "OSK2");
        Logger.log("Attempt "+ opDescr +" on socket with live interests",
                5, "OSK2");
        close();
        return true;
    }

    public final void close() {
        closed = true;

        acceptHandler = connectHandler = null;
        readHandler = null;
        writeHandler = null;
        interest = 0;
        // Unlike setInterest, this always calls applyInterest, even when the interest was already
        // 0.
        applyInterest(0);
    }

    public final void dispatchHandlers() {
        // Each handler is copied to a local first, so a handler that clears or replaces itself
        // while running does not change the check made after it.
        Runnable acceptHandler = this.acceptHandler;
        if (acceptHandler!=null && ((ready & 1) != 0))
            acceptHandler.run();
        Runnable connectHandler = this.connectHandler;
        if (connectHandler!=null && ((ready & 2) != 0))
            connectHandler.run();
        PrimaryHandle readHandler = this.readHandler;
        if (readHandler!= null && ((ready & 4) != 0)) {
            doneFlags = 0;
            readHandler.handle();
            // A read handler that added no bit 4 and is still the one registered is dropped; one
            // that deregistered or replaced itself is kept out of this check.
            if ((doneFlags & 4) == 0  && this.readHandler == readHandler) {
                Logger.log(readHandler +" was run for reading, "+
                        "but did nothing "+
                        "(only "+ doneFlags +") "+
                        "to justify it. Busy loop threatens!",
                        5, "OSK2");
                this.readHandler = null;
            }
        }
        SecondaryHandle writeHandler = this.writeHandler;
        if (writeHandler!= null && ((ready & 8) != 0)) {
            doneFlags = 0;
            writeHandler.handle();
            // Same rule for writing with bit 8: doneFlags of 4 after a write handler still counts
            // as no progress.
            if ((doneFlags & 8) == 0  && this.writeHandler == writeHandler) {
                Logger.log(writeHandler +" was run for writing, "+
                        "but did nothing "+
                        "(only "+ doneFlags +") "+
                        "to justify it. Busy loop threatens!",
                        5, "OSK2");
                this.writeHandler = null;
            }
        }
    }

	@Override
	public final Component getComponent() {
		return this.component;
	}

    public InterestSocket(Component component) {
		this.component = component;
    }

    /**
     * Describes the current socket and its interests.
     * Is used for error checking and logging purposes.
     */
    public final String describeInterests() {
        CharArrayBuilder sb = new CharArrayBuilder(this +"\n"+
                "interest: "+ interest +
                ", ready: "+ ready);
        if (readHandler != null)
            sb.appendString("\nreadHandler: "). appendObject(readHandler);
        if (writeHandler != null)
            sb.appendString("\nwriteHandler: "). appendObject(writeHandler);
        if (acceptHandler != null)
            sb.appendString("\nacceptHandler: "). appendObject(acceptHandler);
        if (connectHandler != null)
            sb.appendString("\nconnectHandler: "). appendObject(connectHandler);
        return sb.toString();
    }

	/**
	 * Overwrites the previous mask; it must be called before dispatchHandlers, which only reads
	 * it.
	 */
	public final void setReady(int readyOps) {
		ready = readyOps;
	}
}
