/*
 * Base log formatter with no-op output hooks. logEntry dispatches each record by its type code to
 * one of the hooks, which subclasses override; createByName maps a configuration name to a
 * formatter. The static helpers build the bracketed line prefix, optional star banner and level
 * names, and appendObject renders arbitrary values into a buffer without letting their failures
 * escape.
 */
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
		// Null renders as the literal "(null)" instead of throwing.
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
					// Remembering the start lets trimFrom trim only the text this object appended,
					// not earlier buffer content.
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
				// Out-of-memory errors get only the short "OOM" marker, so no stack trace text is
				// built.
				if (e instanceof OutOfMemoryError) {
					builder.appendString("OOM");
				} else {
					builder.appendString(OctoSystem.stackTraceString(e));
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
		// Null and unknown names both yield null; "null" gives this base class, whose hooks write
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
			// Type 9 falls through to the return of type 8, so both end after at most one hook
			// call.
			case 9:
				this.formatPoint(builder, (PointRecord) record);
			case 8:
				return;
			default:
				// Unknown types get a message and then a header built with the "nullFormater"
				// label.
				builder.appendString("Unknown ILoggable class ").appendInt(record.getType());
				formatHeader(context, builder, "nullFormater", "", record.getLevel());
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

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");
	private static final prirono.util.CharArrayBuilder INDENT = new prirono.util.CharArrayBuilder(" ");
	private static final prirono.util.CharArrayBuilder BANNER = new prirono.util.CharArrayBuilder(72);

	public static void formatHeader(final LogDecorator where, final prirono.util.CharArrayBuilder str,
			final String levelText, final String sender, final int level) {
		// prefix "[" + first field padded to 10 + second field padded to 15 + "]  ",
		// put in front of every line of the message
		prirono.util.CharArrayBuilder prefix = new prirono.util.CharArrayBuilder(29);
		prefix.pushChar('[');
		if (levelText != null) {prefix.appendString(levelText);}
		where.decorate(prefix);
		// Example, when decorate adds nothing: levelText "WARNING" gives "[WARNING" of length 8,
		// so 10 - 7 = 3 spaces fill the first field to 10 characters.
		prefix.appendRepeated(' ', Math.max(0, 10 - (prefix.length() - 1)));
		if (sender != null) {prefix.appendString(sender);}
		where.decorate(prefix);

		// Continuing: sender "net" brings the length to 14, so 15 - 13 = 2 spaces are added before
		// "]  ", giving a 19-character prefix.
		prefix.appendRepeated(' ', Math.max(0, 15 - (prefix.length() - 1)));
		prefix.appendString("]  ");
		// Bit 0x10000 applies the one-space INDENT at each newline before the prefix pass.
		if ((level & 0x10000) != 0) {str.replaceCharWith('\n', INDENT);
		}
		str.replaceCharWith('\n', prefix);
		// The prefix also goes at position 0, since the first line has no newline ahead of it.
		str.insert(0, prefix);

		if ((level & 0x800) != 0) {
			final prirono.util.CharArrayBuilder banner = BANNER;
			str.insert(0, banner);
			// Ensures the closing banner starts on its own line.
			if (str.lastChar() != '\n') {str.pushChar('\n');}
			str.appendBuilder(banner);
			// Drops the final line separator of the closing banner, so the message does not end
			// with a blank line.
			str.dropTail(LINE_SEPARATOR.length());
		}
	}

	public static String levelName(final int level) {
		// Masking with 0x7f ignores flag bits such as 0x800 and 0x10000, so 0x800 | 15 still names
		// INFO; the fallback prints the unmasked value.
		switch (level & 0x7f) {
		case 5:
			return "ERROR";
		case 10:
			return "WARNING";
		case 12:
			return "PROBLEM";
		case 15:
			return "INFO";
		case 20:
			return "DEBUG";
		case 90:
			return "SIM";
		case 100:
			return "UNIMPORTANT";
		case 101:
			return "NEVER";
		default:
			return "UNDEFINED(" + level +')';
		}
	}

	static {
		// Runs after LINE_SEPARATOR is set because static fields initialize in textual order; two
		// doublings give four lines of 17 stars, which is 72 characters with a one-character
		// separator.
		BANNER.appendRepeated('*', 17).appendString(LINE_SEPARATOR);
		BANNER.appendBuilder(BANNER);
		BANNER.appendBuilder(BANNER);
	}
}
