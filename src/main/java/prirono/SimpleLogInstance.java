/*
 * Log backend that gives each call a sequence id, drops records while logging is disabled, and
 * builds a record with the thread and group names. It then writes the record to the console master
 * sink and, if present, to the primary sink. start reads the "log" child of the clock's
 * configuration, or falls back to the XML of the merged defaults. It enables output only when a
 * console node is present and enabled. closeSinks turns logging off and closes every sink.
 */
package prirono;

import prirono.util.ByteStrings;
import prirono.util.NodeValues;
import prirono.util.xml.XmlNodeView;

/**
 * Log backend that forwards records to a console sink and an optional extra sink.
 */
public final class SimpleLogInstance implements LogBackend
{
    private final Monitor lock = Monitor.of(this);
    private final LogConfig config = LogConfig.defaults();
    private XmlNodeView configView = null;
    private long nextId = 0;
    private boolean loggingEnabled = true;
    private final LogTarget consoleSink = LogFormatter.createByName("console");
    private final LogSink2 masterSink = new SinkLogger(consoleSink, null);
    private LogSink2 primarySink = null;
    private LogSink2 secondarySink = null;
    private final Monitor sendLock = Monitor.named(this, "send");
    
    @Override
    public void log(Object source, String category, int flags, String message)
    {
        // The level is the low 7 bits of flags. For example, flags 0x85 gives level 5 with bit
        // 0x80 set, so a trace is attached either way.
        int level = flags & 0x7f;
        LogRecord rec;
        long id;
        synchronized (lock) {
            // The id is taken before the enabled check, so ids also advance for dropped records.
            id = nextId++;
            if (!loggingEnabled) return;
        }
        rec = new LogRecord(LogContext.DEFAULT, id, ByteStrings.fromString(ThreadInfo.name())
            , ByteStrings.fromString(ThreadInfo.groupName())
            , source, ByteStrings.fromString(message), category, flags);
        // Parsed as (level < 10 and no trace yet) or bit 0x80 set.
        if (level < 10 && rec.trace == null || (flags & 0x80) == 0x80) {
            rec.trace = new CheckStatus();
        }
        sync(rec);
    }

    private void sync(LogRecord rec)
    {
        // Locks are taken sendLock first, then lock, which is the same order closeSinks uses.
        // Rechecking the flag under sendLock means no write starts after closeSinks has finished.
        synchronized (sendLock) {
            synchronized (lock) {
                if (!loggingEnabled) return;
            }
            masterSink.write(rec);
            if (primarySink != null) primarySink.write(rec);
        }
    }
    
    @Override
    public void start(Clock2 x)
    {
        if (x != null) {
            XmlNodeView result = x.getConfig();
            if (result != null) {
                result = result.findChild("log", (XmlNodeView) null);
                if (result != null) {
                    configView = result;
                }
            }
        }
        if (configView == null) {
            // The fallback includes only what configure merged before this call. The view is kept,
            // so later merges do not change it.
            configView = config.toXml();
        }
        // Without a console node, output stays disabled. With one, a missing "enabled" attribute
        // counts as true.
        boolean consoleEnabled = false;
        XmlNodeView consoleNode = configView.findChild("console", (XmlNodeView) null);
        if (consoleNode != null) {
            consoleEnabled = NodeValues.get(consoleNode, "enabled", true);
        }
        Logger.log("SimpleLogInstance started with logging set to:\n" + configView, 20, "SLogInst");
        setEnabled(consoleEnabled);
    }
    
    public void closeSinks()
    {
        synchronized (sendLock) {
            synchronized (lock) {
                loggingEnabled = false;
            }
            masterSink.close();
            if (primarySink != null) {
                primarySink.close();
            }
            if (secondarySink != null) {
                secondarySink.close();
            }
        }
    }
    
    @Override
    public void stop()
    {
        closeSinks();
    }

    public void setEnabled(boolean x) {
        synchronized (lock) {
            loggingEnabled = x;
        }
    }

    @Override
    public void configure(LogConfig value)
    {
        // Only non-null fields of value overwrite the current settings.
        if (value != null) { //  overwrite any current settings.
            config.merge(value);
        }
    }
}
