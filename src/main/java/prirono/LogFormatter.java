package prirono;

import prirono.util.AbstractTextAppender;
import prirono.util.CharArrayBuilder;
import prirono.util.TextAppendable;

/**
 * Replaceable log formatter
 * 
 * 
 */
public class LogFormatter implements Appender {

	/**
	 * 
	 * 
	 * @param builder Buffer to format object to
	 * @param object  Value to convert to string
	 * @param trim    Whether to trim whitelines. Implies toString is used
	 * @return The buffer.
	 */
	protected final AbstractTextAppender appendObject(CharArrayBuilder builder, Object object, boolean trim) {
		// Null is written as "(null)" instead of throwing.
		if (object == null) {
			return builder.appendString("(null)");
		}
		if (object instanceof String) {
			if (trim) {
				return builder.appendString(((String) object).trim());
			}
			return builder.appendString((String) object);
		} else {
			try {
				if (object instanceof TextAppendable) {
					// Start offset is remembered so trimming affects only the text this object
					// appended.
					int start = builder.length();
					((TextAppendable) object).describeWithEnd(builder);
					if (trim) {
						builder.trimFrom(start);
					}
					return builder;
				} else {
					String s = String.valueOf(object);
					if (trim) {
						return builder.appendString(s.trim());
					} else {
						return builder.appendString(s);
					}
				}
			} catch (Throwable e) {
				// A failing object is reported in the output instead of propagating the throwable
				builder.appendString("\n\n******\nWe got a throwable while logging an object:\n");
				// On OutOfMemoryError only "OOM" is written, since building a stack trace string
				// would need more memory.
				if (e instanceof OutOfMemoryError) {
					builder.appendString("OOM");
				} else {
					builder.appendString(SystemClock2.stackTraceString(e));
				}
				builder.appendString("******\n\n");
				return builder;
			}
		}
	}

	/**
	 * Factory used to create formatters from command-line
	 * 
	 * @param name Name of the formatter
	 * @return A {@link LogFormatter} instance
	 */
	public static final Appender createByName(String name) {
		// Unknown or null names yield null; "null" yields this base class, whose record writers do
		// nothing.
		if (name == null) {
			return null;
		} else if (name.equals("console")) {
			return new ConsoleFormatter();
		} else if (name.equals("file")) {
			return new PlainLogFormatter();
		} else if (name.equals("normal")) {
			return new NormalFormatter();
		} else if (name.equals("summary")) {
			return new SummaryFormatter();
		} else if (name.equals("null")) {
			return new LogFormatter();
		} else if (name.equals("stat")) {
			return new StatFormatter();
		} else if (name.equals("drift")) {
			return new DriftFormatter();
		} else if (name.equals("kurt")) {
			return new KurtosisFormatter();
		}
		return null;
	}

	@Override
	public final void logEntry(LogContext context, CharArrayBuilder builder, Loggable record, long time) {
		short type = record.getType();
		// Records of type 12 are not formatted
		if (type != 12) {
			switch (type) {
			case 3:
				this.writeRecord(context, builder, (LogRecord) record, time);
				return;
			case 4:
				formatTiming(builder, (TimingRecord) record, time);
				return;
			case 5:
				break;
			case 6:
				this.writeBlock(context, builder, (LogBlock) record);
				break;
			case 7:
				this.formatSample(builder, (SampleRecord) record);
				return;
			case 9:
				this.formatPoint(builder, (PointRecord) record);
			// Type 9 falls through into case 8 and returns after formatting the point; type 8
			// writes nothing.
			case 8:
				return;
			// Unknown types write a message and header rather than throwing.
			default:
				builder.appendString("Unknown ILoggable class ").appendInt(record.getType());
				LogFormatter2.formatHeader(context, builder, "nullFormater", "", record.getLevel());
				return;
			}
			return;
		}
	}

	public void writeBlock(LogContext nodeIdentity, CharArrayBuilder builder, LogBlock block) {
		/* No op */
	}

	public void writeRecord(LogContext nodeIdentity, CharArrayBuilder builder, LogRecord record, long time) {
		/* No op */
	}

	public void formatTiming(CharArrayBuilder builder, TimingRecord data, long nanoTime) {
		/* No op */
	}

	public void formatSample(CharArrayBuilder builder, SampleRecord data) {
		/* No op */
	}

	public void formatPoint(CharArrayBuilder builder, PointRecord data) {
		/* No op */
	}

}
