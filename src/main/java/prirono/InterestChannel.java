/*
 * Channel that holds at most one read handler and one write handler and runs them when readiness
 * is reported. Each invoked handler must either call the matching unset method during its callback
 * or install a different handler. Otherwise the channel logs it and drops it. The set methods
 * replace any current handler with a log and then call the onHandlersChanged hook. Once the
 * channel is shut down, new handlers are ignored and clearHandlers drops both.
 */
package prirono;

/**
 * A channel that keeps one read handler and one write handler and invokes
 * them when the channel becomes readable or writable.
 */
public class InterestChannel extends ChannelBase
{
    public PrimaryHandle readHandler = null;
    public SecondaryHandle writeHandler = null;
    public boolean readReleased;
    public boolean writeReleased;
    
    /**
     * Returns false when shut down. Returns true when a write handler ran. Otherwise it returns
     * whether the read handler ran. For example, readable and writable with only a read handler
     * gives readInvoked, which is true. Writable alone with no write handler gives false.
     */
    public final boolean invokeHandlers(boolean readable, boolean writable)
    {
        if (isShutdown()) return false;
        boolean rval = true;
        PrimaryHandle pxr;
        boolean readInvoked;
        if (readable && (pxr = readHandler) != null) {
            // The flag is cleared before the callback, so only an unset made during this
            // invocation counts.
            readReleased = false;
            pxr.onReadable();
            // A handler that swapped in a different read handler during the callback is kept,
            // because pxr no longer equals readHandler.
            if (!readReleased && pxr == readHandler) {
                Logger.log("Read handler " + pxr + " did not justify invocation for " + this + " and will be unset"
                    , 5, "OSK1");
                readHandler = null;
            }
            readInvoked = true;
        }
        else {
            readInvoked = false;
        }
        if (writable) {
            SecondaryHandle pxw = writeHandler;
            if (pxw != null) {
                writeReleased = false;
                pxw.onStatusChanged();
                if (!writeReleased && pxw == writeHandler) {
                    Logger.log("Write handler " + pxw + " did not justify invocation for " + this + " and will be unset"
                        , 5, "OSK1");
                    writeHandler = null;
                }
                // Returns true as soon as a write handler has run, whatever happened on the read
                // side.
                return rval;
            }
        }
        rval = readInvoked;
        return rval;
    }

    @Override
    protected final Object clearHandlers(int status, Object reason)
    {
        readHandler = null;
        writeHandler = null;
        return super.clearHandlers(status, reason);
    }
    
    /**
     * This hook runs after each set call, but not after unset or clearHandlers. The default does
     * nothing.
     */
    protected void onHandlersChanged()
    {
    }
    
    public final void setReadHandler(PrimaryHandle pxr) {
        if (isShutdown()) return;
        if (readHandler != null && readHandler != pxr) {
            Logger.log(readHandler + " already interested in reading " + this + ". "
                + "Discards in favor of " + pxr
                , 5, "OSK1");
        }
        readHandler = pxr;
        onHandlersChanged();
    }

    public final void setWriteHandler(SecondaryHandle handler)
    {
        if (isShutdown()) return;
        if (writeHandler != null && writeHandler != handler) {
            Logger.log(writeHandler + " already interested in writing " + this + ". "
                + "Discards in favor of " + handler
                , 5, "OSK1");
        }
        writeHandler = handler;
        onHandlersChanged();
    }

    public final void unsetReadHandler(PrimaryHandle pxr)
    {
        // The unset is refused only when a different, non-null handler is current. A null argument
        // acts as a wildcard. When the handler is already null, the release flag is still set.
        if (pxr != null && readHandler != pxr && readHandler != null) {
            Logger.log("Attempt to unset read handler " + pxr + ", but current handler is "
                + readHandler
                , 5, "OSK1");
        }
        else {
            readReleased = true;
            readHandler = null;
        }
    }

    public final void unsetWriteHandler(SecondaryHandle handler)
    {
        if (handler != null && writeHandler != handler && writeHandler != null) {
            Logger.log("Attempt to unset write handler " + handler + ", but current handler is "
                + writeHandler
                , 5, "OSK1");
        }
        else {
            writeReleased = true;
            writeHandler = null;
        }
    }

    public InterestChannel(Component ctx)
    {
        super(ctx);
    }

    
}
