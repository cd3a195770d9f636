/*
 * Turns a long into display text chosen by the bits of flags masked with 0x800001e0, and each case
 * adds its own unit suffix. The bit 0x200 selects a compact variant in each case that checks it.
 * Some cases recurse with rewritten flags to reuse another case's layout: the per-hour case falls
 * to the default number, and the 0x80000060 case scales and then reuses the thousandths layout.
 * The number text itself comes from the ByteStrings, DateFormats and TimeSpans helpers.
 */
package prirono;

import prirono.util.CharArrayBuilder;

/**
 * Implements a simple generic value formatting according to formatting flags.
 */
public final class ValueFormatter implements Constants {

    public static String format(long value, int flags) {
        int longFormat = flags & 0x200;
        boolean m = longFormat != 0;
        String s;

        switch (flags & 0x800001e0) {
        case 0x80000020:
            // longFormat is only 0 or 0x200, which matches no case after masking, so the value is
            // formatted by the default branch before '/h' is added.
            return format(value, longFormat) + "/h";
        case 0x80000040: {
            if (value < 0) {
                return "-" + format(-value, flags);
            }
            long remainder = value % 60;

            String first = prirono.util.ByteStrings.format(value / 60);

            if (remainder == 0 && m) {
                return first + "/m";
            }

            // The remainder of value/60 is split into tenths of 6 units each and a leftover 0..5
            // that indexes postfixes as an approximate hundredths digit; for 125 the remainder 5
            // gives tenths 0, ones 5 and the fraction '.08'.
            int t = (int) remainder;
            int tenths = t / 6;
            int ones = t % 6;
            String[] postfixes = new String[] {"0", "2", "3", "5", "7", "8"};
            if (ones == 0 && m) {
                return first + '.' + ((char) (tenths + '0')) + "/m";
            }
            else {
                return first + '.' + ((char) (tenths + '0')) + (postfixes[ones]) + "/m";
            }
        }
        case 0x80000060:
            // Adding 0x100 reroutes the recursion to the thousandths case, so the rounded result
            // of value*5/18 is read as a number scaled by 1000.
            return format(value * 5 / 18, longFormat | 0x100) + "/s"; // value / 3.6
        case 32:
            if (m) {
                return prirono.util.DateFormats.formatDateTime(value);
            }
            else {
                return prirono.util.DateFormats.formatMillis(value);
            }
        case 64:
            if (m) {
                s = prirono.util.ByteStrings.formatCompact(value);
                if (Character.isLetter(s.charAt(s.length() - 1))) {
                    return s + "b/s";
                }
                else {
                    return s + " b/s";
                }
            }
            else {
                return prirono.util.ByteStrings.format(value) + " b/s";
            }
        case 96:
            if (m) {
                s = prirono.util.ByteStrings.formatCompact(value);
            }
            else {
                s = prirono.util.ByteStrings.format(value);
            }
            if (Character.isDigit(s.charAt(s.length() - 1))) {
                return s + " B";
            } else {
                return s + 'B'; // KB, MB, GB, ...
            }
        case 128:
            return (value != 0 ? value + " %" : "0");
        case 160:
            if (value == 0) {
                return "0";
            }

            String sign = "";
            if (value < 0) {
                sign = "-";
                value = -value;
            }

            // Values here are parts per million: with the compact bit, exact multiples of a
            // million from ten million up become a ratio, exact multiples of 10000 a whole percent
            // (50000 gives '5 %'), and multiples of 1000 a percent with one decimal.
            if (m && value >= 10000000L && value % 1000000L == 0L) {
                return sign + "" + prirono.util.ByteStrings.format(value / 1000000L) + "/1";
            }
            // % with zero decimals
            if (m && value % 10000L == 0L) {
                return sign + "" + (value / 10000L) + " %";
            }
            // % with one decimal
            if (m && value % 1000L == 0L) {
                long t = value / 1000L;
                return sign + "" + (t / 10L) + "." + (t % 10L) + " %";
            }

            // Outside 1000..1000000 the raw count keeps a ppm suffix; inside that range the value
            // is shown as a percent with up to four decimals.
            if (value < 1000L || value > 1000 * 1000L) {
                return sign + "" + prirono.util.ByteStrings.format(value) + " ppm";
            }

            int tmp = (int) value;
            s = Integer.toString(tmp % 10000);
            // pad with leading zeros - max = 999
            String padding = "000".substring(s.length() - 1);
            if (m) {
                // remove trailing zeros
                while (s.endsWith("0")) {
                    s = prirono.util.ByteStrings.dropLastChar(s);
                }
            }
            return sign + "" + (tmp / 10000) + "." + padding + s + " %";
        case 224:
            if (m) {
                return prirono.util.TimeSpans.formatCompact(value);
            }
            else {
                return prirono.util.TimeSpans.format(value);
            }
        case 256: {
            if (value == 0) {
                return "0";
            }
            // value is scaled X1000
            CharArrayBuilder cs = new CharArrayBuilder(32);
            if (value < 0) {
                value = -value;
                cs.pushChar('-');
            }

            // The value carries three implied decimals: 1500 gives whole 1 and fraction 500. In
            // compact form trailing decimal zeros are dropped, so 1500 prints '1.5' and 1050
            // prints '1.05', while 1005 prints '1.005' either way.
            int fromLast3digits = (int) (value % 1000L);
            long wholeNumber = value / 1000;

            if (m && fromLast3digits == 0) {
                cs.appendString(prirono.util.ByteStrings.formatCompact(wholeNumber));
            }
            else {
                cs.appendString(prirono.util.ByteStrings.format(wholeNumber));
            }

            // append decimals
            if (fromLast3digits != 0) {
                cs.pushChar('.');
                if (m && fromLast3digits % 10 == 0) {
                    if (fromLast3digits % 100 == 0) {
                        cs.appendDecimal(fromLast3digits / 100);
                    }
                    else if (fromLast3digits < 100) {
                        cs.pushChar('0');
                        cs.appendDecimal(fromLast3digits / 10);
                    }
                    else {
                        cs.appendDecimal(fromLast3digits / 10);
                    }
                }
                else {
                    if (fromLast3digits < 100) {
                        cs.pushChar('0');
                    }
                    if (fromLast3digits < 10) {
                        cs.pushChar('0');
                    }
                    cs.appendDecimal(fromLast3digits);
                }
            }
            return cs.toString();
        }
        case 384:
            return (value != 0 ? value + " permille" : "0");
        default:
            if (m) {
                return prirono.util.ByteStrings.formatCompact(value);
            }
            return prirono.util.ByteStrings.format(value);
        }
    }
}
