/*
 * Exposes JVM memory and garbage-collector statistics through index-based MetricSource calls,
 * reading the static beans that MxBeanTimeSource loads. Indexes 0-5 are used, max and committed
 * for heap and then non-heap memory. From index 6 onward, metrics come in count/time pairs, one
 * pair per collector, followed by a pair of totals when there is more than one collector.
 * metricName, metricValue and metricFlags all apply the same index arithmetic, so they must be
 * changed together.
 */
package prirono.jvmstats;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.MemoryUsage;

import prirono.MetricSource;

public final class JdkMemoryGcMetrics implements MetricSource {
    @Override
    public String metricName(int index) {
        switch (index) {
            case   0: return "heap.used";
            case   1: return "heap.max";
            case   2: return "heap.committed";
            case   3: return "perm.used";
            case   4: return "perm.max";
            case   5: return "perm.committed";
            default:
                String postfix;
                // An even offset from 6 is a count and an odd offset is a time.
                switch((index - 6) % 2) {
                    case 0:  postfix = "count"; break;
                    case 1:  postfix = "time";  break;
                    default: postfix = index + "";
                }
                // With two collectors, index 9 gives offset 3 and index2 1, so the name is
                // "gc.<second collector>.time". Index 10 gives index2 2, which equals the array
                // length, so the name is "gc-total.count".
                int index2 = (index - 6)/2;
                return index2 < MxBeanTimeSource.gcBeans.length ? "gc." + MxBeanTimeSource.gcBeans[index2].getName() +"." + postfix : "gc-total." + postfix;
        }
    }

    @Override
    public int metricCount() {
        // No collectors gives the 6 memory metrics only. One collector gives 8, with no total pair
        // because it would repeat the single collector. With n collectors, n being 2 or more,
        // there are 6+2(n+1) metrics, e.g. 12 for two collectors.
        return (MxBeanTimeSource.gcBeans.length == 0 ? 6 : MxBeanTimeSource.gcBeans.length == 1 ? 8 : 6 + 2 * (MxBeanTimeSource.gcBeans.length + 1));
    }

    @Override
    public long metricValue(int index) {
        MemoryUsage memUsage;
        switch (index) {
            case   0:
            case   1: case   2:
            case   3: case   4:
            // Indexes below 3 read heap usage, and 3-5 read non-heap usage (the "perm" names). A
            // null usage yields the Long.MIN_VALUE marker that dumpStats skips.
            case   5: memUsage = index < 3 ? MxBeanTimeSource.memoryBean.getHeapMemoryUsage() : MxBeanTimeSource.memoryBean.getNonHeapMemoryUsage();
                      if (memUsage == null) return Long.MIN_VALUE;
                      switch (index) {
                        case   0:
                        case   3: return memUsage.getUsed();
                        case   1:
                        case   4: return memUsage.getMax();
                        case   2:
                        case   5: return memUsage.getCommitted();
                        default:  throw new RuntimeException(index + "");
                }
            default:
                index -= 6;
                int index2 = index/2;
                switch (index%2) {
                    case 0:
                        // An index2 past the per-collector pairs falls into the total pair.
                        return index2 < MxBeanTimeSource.gcBeans.length ? MxBeanTimeSource.gcBeans[index2].getCollectionCount() : totalGcCount();
                    case 1:
                        return index2 < MxBeanTimeSource.gcBeans.length ? MxBeanTimeSource.gcBeans[index2].getCollectionTime() : totalGcTime();
                    default:
                        return Long.MIN_VALUE;
                }
        }
    }

    @Override
    public String getSourceName() {
        return "jdk";
    }

    private static long totalGcTime() {
        long toReturn = 0;
        long collTime;
        // Negative values, which a GarbageCollectorMXBean reports when a figure is undefined, are
        // left out of the sum so they cannot lower the total.
        for (GarbageCollectorMXBean gcBean : MxBeanTimeSource.gcBeans)
            if ((collTime = gcBean.getCollectionTime()) >= 0)
                toReturn += collTime;
        return toReturn;
    }
    private static long totalGcCount() {
        long toReturn = 0;
        long collCount;
        for (GarbageCollectorMXBean gcBean : MxBeanTimeSource.gcBeans)
            if ((collCount = gcBean.getCollectionCount()) >= 0)
                toReturn += collCount;
        return toReturn;
    }

    @Override
    public long metricFlags(int index) {
        // Flags are passed as-is to ValueFormatter by dumpStats. The used metrics share one value,
        // max and committed share another, and counts and times each have their own. None of these
        // values has the 0x40000 bit that dumpStats filters on.
        switch (index) {
            case   0:
                    return 4294967392L;
            case   1: case   2:
                    return 96L;
            case   3:
                    return 4294967392L;
            case   4:
            case   5:
                    return 96L;
            default:
                    switch ((index - 6) % 2) {
                        case 0: return 16L;
                        case 1: return 48L;
                        default: return 0;
                    }
        }
    }

}
