package prirono;

public final class LogFormatter2 {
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
		// The padding width counts from after the opening bracket, so the level column is 10 wide
		// and the sender ends at column 15.
		prefix.appendRepeated(' ', Math.max(0, 10 - (prefix.length() - 1)));
		if (sender != null) {prefix.appendString(sender);}
		where.decorate(prefix);

		prefix.appendRepeated(' ', Math.max(0, 15 - (prefix.length() - 1)));
		prefix.appendString("]  ");
		// Flag 0x10000 first puts one space after every newline, so continuation lines end up
		// indented after the prefix.
		if ((level & 0x10000) != 0) {str.replaceCharWith('\n', INDENT);
		}
		str.replaceCharWith('\n', prefix);
		str.insert(0, prefix);

		if ((level & 0x800) != 0) {
			final prirono.util.CharArrayBuilder banner = BANNER;
			str.insert(0, banner);
			if (str.lastChar() != '\n') {str.pushChar('\n');}
			str.appendBuilder(banner);
			// Drops the trailing line separator of the closing banner so the entry does not end in
			// a blank line.
			str.dropTail(LINE_SEPARATOR.length());
		}
	}

	public static String levelName(final int level) {
		// Only the low 7 bits pick the name; flag bits above them are ignored, but the default
		// text shows the full value.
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
		BANNER.appendRepeated('*', 17).appendString(LINE_SEPARATOR);
		// Doubled twice: four lines of 17 stars, each ending in a line separator.
		BANNER.appendBuilder(BANNER);
		BANNER.appendBuilder(BANNER);
	}
}
