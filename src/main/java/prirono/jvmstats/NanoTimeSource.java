/*
 * Plain System.nanoTime clock using the same offset rule, stack formatting and clock description
 * as MxBeanTimeSource, but with no management beans. It therefore offers no thread dump and no
 * metric source.
 */
package prirono.jvmstats;

/**
 * System.nanoTime-based TimeSource.
 */
public final class NanoTimeSource extends TimeSourceBase {
    /**
     * Offset rule: below the threshold startNanos becomes 0, so readings are the raw nanoTime
     * converted to milliseconds.
     */
    public NanoTimeSource() {startNanos = System.nanoTime();
                             if (startNanos < 1152921504606846976L) startNanos = 0; // only offset the clock when its raw value is very large
    }
    @Override
    public String getThreadDescription() {
        // This replaces the base class's queue description with null, so callers must handle a
        // missing description.
        return null;
    }
    @Override
    public String clockDescription() {return "System.nanoTime(last="+lastElapsed+",now="+(System.nanoTime() - startNanos)+")";}

    public static String formatStack(StackTraceElement elements[]) {
        StringBuffer toReturn = new StringBuffer(elements.length*64);
        for (int i=0; i<elements.length; i++) {
            toReturn.append("\tat ").append(elements[i]).append('\n');
        }
        return toReturn.toString();
    }

    @Override
    public String threadStack(Thread thread) {
        StackTraceElement stack[] = thread.getStackTrace();
        StringBuffer sb2 = new StringBuffer("Stacktrace for thread: ");
        sb2.append(thread.getName()).append('(').append(thread.getId())
          .append(") in state ").append(thread.getState())
          .append(" with (Java) priority ").append(thread.getPriority()).append('\n');
        sb2.append(formatStack(stack));
        return sb2.toString();
    }

    @Override
    public long currentMillis() {
        // Stores the raw elapsed nanos for clockDescription and truncates to whole milliseconds.
        return (lastElapsed = System.nanoTime() - startNanos)/1000000;
    }

    private long startNanos;
    private long lastElapsed;
}
