package prirono.jvmstats;

import prirono.OctoThread;
import prirono.MetricSource;
import prirono.SysInfo;
import prirono.util.AbstractTextAppender;
import prirono.util.xml.XmlNodeView;
import prirono.util.Runnables;
import prirono.NodeInfo;
import prirono.TraceContext;

/**
 * Default clock and diagnostics; subclasses override what their platform can provide.
 */
public abstract class TimeSource {
    public abstract void report(final AbstractTextAppender toAppend, Throwable exception);


    /**
     * Returns the current time in milliseconds.
     */
    public long currentMillis() {return System.currentTimeMillis();}


    /**
     * Returns the stacktrace of a thread.
     *
     * May return null if getting the stacktrace of the specified
     * thread is impossible.
     */
    public String threadStack(Thread thread) {return null;}

    /**
     * Returns a description of the current thread state.
     *
     * May return null if the thread state cannot be determined
     */
    public String getThreadDescription() {
        // The base class describes the thread queues; subclasses may return null instead.
        return OctoThread.describeQueues();
    }

    /**
     * Technical description of the current time source
     *
     */
    public String clockDescription() {return "System.currentTimeMillis()";}

    public SysInfo createSysInfo(){ return null; }

    /**
     * Final and always a no-op task, so no subclass can supply real tasks.
     */
    public final Runnable createTask(String description){ return Runnables.NO_OP_LISTENER; }

    /**
     * Final and always null, so no subclass can wrap contexts.
     */
    public final TraceContext wrapContext(TraceContext context){ return null; }

    public NodeInfo createNode(XmlNodeView restoreInfo, int wildcardIp){ return null; }

    public MetricSource createMetricSource() { return null; }

}
