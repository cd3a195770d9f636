/*
 * Static facade over one shared TimeSource, created once when the class loads, to which almost
 * every method simply delegates. dumpStats is the only method with its own logic. It builds one
 * bracketed text line from two places: the first metric of the service locator's MetricSource,
 * then every displayable metric of the time source's own MetricSource. If the time source offers
 * no metric source, the time source object itself is written out instead.
 */
package prirono.jvmstats;

import prirono.MetricSource;
import prirono.NodeInfo;
import prirono.SysInfo;
import prirono.TraceContext;
import prirono.ValueFormatter;
import prirono.platform.ServiceLocator;
import prirono.util.AbstractTextAppender;
import prirono.util.CharArrayBuilder;
import prirono.util.xml.XmlNodeView;

public final class DiagnosticsUtil{

    /**
     * Shared by every static method here, so the concrete type returned by TimeSources.create
     * decides the clock, stack and metric behaviour of the whole facade.
     */
    private final static TimeSource defaultSource = TimeSources.create();

    /** Formats the current metrics as a single bracketed line */
    public static String dumpStats() {
        CharArrayBuilder cab = new CharArrayBuilder();
        cab.pushChar('[');
        MetricSource ms;
        // Only metric 0 of the locator's source is shown, and only when the source exists and
        // reports at least one metric; otherwise the line starts straight with the time source
        // part.
        if ((ms = ServiceLocator.getInstance().getMetricSource()) != null && ms.metricCount()>0) {
            cab.appendString(ms.getSourceName()).appendChar('.');
            cab.appendString(ms.metricName(0)).appendChar('=');
            cab.appendString(ValueFormatter.format(ms.metricValue(0), (int)ms.metricFlags(0)));
            cab.appendString(" | ");
        }
        TimeSource ts; MetricSource jdkMetrics;
        // A null metric source (as MxBeanTimeSource returns when its memory bean is disabled)
        // falls through to appending the time source object itself.
        if ((jdkMetrics = (ts = defaultSource).createMetricSource()) != null) {
            cab.appendString(jdkMetrics.getSourceName());
            // The separator changes from ": " to ", " after the first metric is written, giving
            // output such as "[jdk: heap.used=..., heap.max=...]".
            String prefix = ": ";
            int i, n=jdkMetrics.metricCount();
            long flags;
            for (i=0; i<n; i++) {
                String name = jdkMetrics.metricName(i);
                // Metrics with a null name, or with bit 0x40000 set in their flags, are left out
                // entirely.
                if (name != null && (0x40000 & (flags = jdkMetrics.metricFlags(i))) == 0) {
                    long value = jdkMetrics.metricValue(i);
                    // Long.MIN_VALUE marks a value as unavailable (JdkMemoryGcMetrics returns it
                    // when memory usage is null), so such metrics are skipped and the separator is
                    // not advanced.
                    if (value != Long.MIN_VALUE) {
                        cab.appendString(prefix).appendString(name).appendChar('=')
                           .appendString(ValueFormatter.format(value, (int)flags));
                        prefix=", ";
                    }
                }
            }
        } else cab.appendObject(ts);
        cab.appendString("]");
        return cab.toString();
    }


    public static NodeInfo createNode(XmlNodeView restoreInfo, int wildcardIp){ return defaultSource.createNode(restoreInfo, wildcardIp); }

    public static long currentMillis() { return defaultSource.currentMillis(); }

    public static String threadStack(Thread thread) { return defaultSource.threadStack(thread); }

    public static Runnable createTask(String description){ return defaultSource.createTask(description); }

    public static void report(final AbstractTextAppender toAppend, Throwable exception) { defaultSource.report(toAppend, exception); }

    public static String clockDescription() { return defaultSource.clockDescription(); }

    public static String getThreadDescription() { return defaultSource.getThreadDescription(); }

    public static SysInfo createSysInfo() { return defaultSource.createSysInfo(); }

    public static String identity(String s) { return s; }

    public static TraceContext wrapContext(TraceContext context){ return defaultSource.wrapContext(context); }



}
