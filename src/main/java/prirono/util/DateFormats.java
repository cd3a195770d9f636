/*
 * Formats a timestamp with the shortest pattern that still shows every non-zero time field.
 * formatMillis and formatMillisTo always include milliseconds.
 */
package prirono.util;

public final class DateFormats {

	public static AbstractTextAppender formatDateTimeTo(AbstractTextAppender buffer, long date) {
		final DateComponents dc = new DateComponents(date);
		final String format;
		// Fields are checked from finest to coarsest. For example, 14:30:00.000 gives yyyy-MM-dd
		// HH:mm, and exactly midnight gives the date alone.
		if (dc.millis != 0) {
			format = "yyyy-MM-dd HH:mm:ss.SSS";
		} else if (dc.second != 0) {
			format = "yyyy-MM-dd HH:mm:ss";
		} else if (dc.hour != 0 || dc.minute != 0) {
			format = "yyyy-MM-dd HH:mm";
		} else {
			format = "yyyy-MM-dd";
		}
		dc.format(buffer, format);
		return buffer;
	}

	public static String formatDateTime(long date) {
		return DateFormats.formatDateTimeTo(new CharArrayBuilder(24), date).toString();
	}

	public static AbstractTextAppender formatMillisTo(AbstractTextAppender buffer, long date) {
		final DateComponents dc = new DateComponents(date);
		final String format = "yyyy-MM-dd HH:mm:ss.SSS";
		dc.format(buffer, format);
		return buffer;
	}

	public static String formatMillis(long date) {
		return DateFormats.formatMillisTo(new CharArrayBuilder(32), date).toString();
	}

}
