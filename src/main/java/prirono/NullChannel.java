package prirono;

import prirono.util.ByteChunk;
import prirono.util.OctoBuffer;

/**
 * A placeholder channel between two addresses that shuts down with the given
 * reason on creation. Writes fail.
 */
public final class NullChannel extends BaseChannel
{
    /** Address of the local endpoint that this null channel represents. */
    private Address localAddress;
    
    /** Address of the remote endpoint that this null channel represents. */
    private Address remoteAddress;
    /**
     * Hands the allowance to the given chunk.
     *
     * @param bb chunk to read into
     *
     * @return 0 when shut down, else the chunk's result
     */
    @Override
    public int read(ByteChunk bb, int allowance)
    {
        // The allowance is discarded into the chunk; the skip count narrows to int.
        if (isShutdown()) return 0;
        return (int) bb.skip((long) allowance);
    }

    @Override
    public Address getRemoteAddress()
    {
        return remoteAddress;
    }

    @Override
    protected void onShutdown()
    {
        // A shutdown with a running-status code is turned into a real shutdown posted to the
        // component.
        if (isStopping()) {
            component.post(shutdownTask(40103, "Null shutdown because EOF was written"));
        }
    }

    /**
     * Posts a closed notifier as soon as a write handler is set.
     */
    @Override
    protected void onHandlersChanged()
    {
        // Any write handler is told at once that the channel is closed, since writes never
        // succeed.
        if (writeHandler != null) {
            component.post(new ClosedNotifier(this));
        }
    }
    
    /**
     * @return "NullChannel local --> remote" 
     */
    @Override
    public String toString()
    {
        return "NullChannel " + localAddress + " --> " + remoteAddress;
    }

    /**
     * @return always -1
     */
    @Override
    public int write(OctoBuffer b, int allowance)
    {
        return -1;
    }

    /**
     * Default constructor
     *
     * @param ctx
     * @param err reason to shut down with
     * @param local local address
     * @param remote remote address returned by getRemoteAddress()
     */
    public NullChannel(Component ctx, Result err, Address local, Address remote)
    {
        super(ctx);
        localAddress = local;
        remoteAddress = remote;
        // Shuts down during construction, so the channel is never usable.
        shutdownWithReason(err);
    }
}
