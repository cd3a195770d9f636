/*
 * Formats log records, outgoing messages and disconnect events as plain text in a
 * CharArrayBuilder. A record becomes a header line of ' | '-separated fields, then either the
 * stack trace of a Throwable message or the message value with any automatic stack trace. It is
 * handed to the destination before the attachment header is formatted. Disconnect events are only
 * built into the builder, and writing them is left to the caller.
 */
package prirono;

import prirono.util.CharArrayBuilder;
import prirono.util.Timestamp;

/**
 * Logs records in a plain text format for simple appending into text-logfiles.
 */
public final class PlainLogFormatter extends LogFormatter implements Appender {

    private static final String lineSeparator;

    static {
        // Read once at class load, so every line uses the line separator of the running JVM.
        lineSeparator = System.getProperty("line.separator");
    }

    @Override
    public final void writeRecord(LogDestination destination, CharArrayBuilder sb, LogRecord record, long millis) {
        sb.appendString("#:").appendText(record.sequenceNumber).appendString(" | ");
        new Timestamp(record.getTime(millis)).format(sb, "yyyy-MM-dd HH:mm:ss.SSS");
        sb.appendString(" | Level: ").appendString(LogFormatter.levelName(record.level));
        sb.appendString(" | Thread: ").appendString(record.threadName);
        if (record.description != null) {
            sb.appendString(" | Desc: ").appendString(record.description);
        }

        // Description and details are optional, and details are appended directly with no field
        // separator before them.
        if (record.details != null) {
            sb.appendString(record.details);
        }

        sb.appendString(lineSeparator);

        // A Throwable message is printed only as its stack trace; the auto-stacktrace is consulted
        // only for other messages.
        if (record.message instanceof Throwable) {
            OctoSystem.appendStackTrace(sb, (Throwable) record.message);
        }
        else {
            appendValue(sb, record.message, false);
            sb.appendString(lineSeparator);
            if (record.autoStackTrace != null) {
                sb.appendString("Auto-stacktrace:").appendString(lineSeparator);
                OctoSystem.appendStackTrace(sb, record.autoStackTrace);
            }
        }
        destination.write(sb); // send
        LogFormatter.formatHeader(destination, sb, record.attachment, record.attachmentName, record.getAttachmentType());
        sb.replaceNewlines(lineSeparator);
    }

    @Override
    public final void writeMessage(LogDestination destination, CharArrayBuilder builder, OutgoingMessage s) {
        String bullet = LogFormatter.levelName(s.getLevel());
        builder.appendString("Send Msg: ").appendString(bullet).appendString(" | Time: ");
        new Timestamp(s.getTime()).format(builder, "yyyy-MM-dd HH:mm:ss.SSS");
        builder.appendString(" | ").appendObject(s);
        destination.write(builder);
    }

    @Override
    public final void formatDisconnect(CharArrayBuilder cs, DisconnectEvent s) {
        cs.appendString("Disconnect ");
        cs.appendObject(s.getPeer());
        cs.pushChar(' ');
        cs.appendString(s.reason);
        cs.pushChar(' ');
        cs.appendString(s.code);
        cs.pushChar(' ');
        cs.appendString(s.details);
    }
}
