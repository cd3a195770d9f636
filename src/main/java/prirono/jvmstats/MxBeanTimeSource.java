/*
 * TimeSource backed by java.lang.management. A static initializer probes the memory MXBean once
 * and loads the collector beans, which JdkMemoryGcMetrics then reads directly. Each instance
 * measures elapsed time with System.nanoTime from its construction. It also builds full thread
 * dumps through the thread MXBean, and stack text for single threads.
 */
package prirono.jvmstats;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.List;

import prirono.MetricSource;
import prirono.Logger;

public class MxBeanTimeSource extends TimeSourceBase {

    static {
        // The memory bean is disabled (left null) when it is missing, or when a non-heap query
        // throws UnsupportedOperationException. Collector beans are loaded only when the memory
        // bean is usable; otherwise the array is empty. Either way gcBeans is never null after
        // class initialization.
        MemoryMXBean loadedBean = ManagementFactory.getMemoryMXBean();
        List<GarbageCollectorMXBean> gcBeans = null;
        if (loadedBean==null) {
            Logger.log("Could not load memorymxbean", 5, "JDK15");
        } else {
            try {loadedBean.getNonHeapMemoryUsage();}
            catch (UnsupportedOperationException e) {Logger.log("memorymxbean threw UnsupportedOperationException. It is disabled.", 5, "JDK15");
                                                     loadedBean = null;
            }
        }
        memoryBean = loadedBean;
        if (MxBeanTimeSource.memoryBean != null) gcBeans = ManagementFactory.getGarbageCollectorMXBeans();
        if (gcBeans == null) MxBeanTimeSource.gcBeans = new GarbageCollectorMXBean[0];
        else                 gcBeans.toArray(MxBeanTimeSource.gcBeans = new GarbageCollectorMXBean[gcBeans.size()]);
    }

    static final MemoryMXBean memoryBean;
    /**
     * Package-visible and shared with JdkMemoryGcMetrics, whose metric count depends on this
     * array's length.
     */
    static GarbageCollectorMXBean gcBeans[];

    private static String formatThreads(ThreadInfo threads[]) {
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<threads.length; i++) {
            ThreadInfo ti = threads[i];
            // getThreadInfo returns null entries for threads that are no longer alive, so these
            // are skipped.
            if (ti == null) continue;
            sb.append(formatThread(ti));
        }
        return sb.toString();
    }

    public static String formatThread(ThreadInfo ti) {
        StringBuffer sb1 = new StringBuffer("Thread: ");
        sb1.append(ti.getThreadName()).append('(').append(ti.getThreadId())
          .append(")\n Waiting for: ").append(ti.getLockName()).append(" owned by ")
          .append(ti.getLockOwnerName()).append('(').append(ti.getLockOwnerId())
          .append(")\n State: ").append(ti.getThreadState())
          .append("\n Stacktrace:\n").append(formatStack(ti.getStackTrace())).append('\n');
        return sb1.toString();
    }

    /**
     * startNanos keeps the raw nanoTime only when it is above the threshold; otherwise it is 0.
     * With 0, currentMillis reports the raw nanoTime in milliseconds, e.g. 5,000,000,000 ns reads
     * as 5000 ms.
     */
    public MxBeanTimeSource() {startNanos = System.nanoTime();
                               if (startNanos < 1152921504606846976L) startNanos = 0; // only offset the clock when its raw value is very large
    }

    public static String formatStack(StackTraceElement elements[]) {
        // The capacity is only a size hint of about 64 characters per frame.
        StringBuffer toReturn = new StringBuffer(elements.length*64);
        for (int i=0; i<elements.length; i++) {
            toReturn.append("\tat ").append(elements[i]).append('\n');
        }
        return toReturn.toString();
    }

    @Override
    public final String getThreadDescription() {
        ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
        // Integer.MAX_VALUE as the depth asks for full stack traces of all live threads.
        return formatThreads(threadBean.getThreadInfo(threadBean.getAllThreadIds(), Integer.MAX_VALUE));
    }

    @Override
    public final long currentMillis() {
        // The elapsed nanos are kept in lastElapsed for clockDescription. Integer division
        // truncates, so 2,999,999 ns gives 2 ms.
        return (lastElapsed = System.nanoTime() - startNanos)/1000000;
    }

    @Override
    public final String threadStack(Thread thread) {
        StackTraceElement stack[] = thread.getStackTrace();
        StringBuffer sb2 = new StringBuffer("Stacktrace for thread: ");
        sb2.append(thread.getName()).append('(').append(thread.getId())
          .append(") in state ").append(thread.getState())
          .append(" with (Java) priority ").append(thread.getPriority()).append('\n');
        sb2.append(formatStack(stack));
        return sb2.toString();
    }

    private long startNanos;
    private long lastElapsed;

    @Override
    public final String clockDescription() {return "System.nanoTime(last="+lastElapsed+",now="+(System.nanoTime() - startNanos)+")";}

    @Override
    public final MetricSource createMetricSource() {
        // Null when the static initializer disabled the memory bean, so dumpStats then prints the
        // time source object instead of metrics.
        return memoryBean == null ? null : new JdkMemoryGcMetrics();
    }


}
