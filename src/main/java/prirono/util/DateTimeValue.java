/*
 * Splits a millisecond instant plus a zone offset into Gregorian calendar and clock fields once,
 * in the constructor, and formats them on demand through a small letter-run pattern language.
 * Instants near the long limits become +INFINITY or -INFINITY. In that case year is set to
 * Integer.MAX_VALUE or MIN_VALUE, and epochDay and the time fields hold the distance to the limit,
 * which appendPattern detects and prints instead of a date. A static map shared by every instance
 * links zone abbreviations and millisecond offsets in both directions.
 */
package prirono.util;

import prirono.Assertions;
import prirono.jvmstats.util.HashMap;

public class DateTimeValue implements TextAppendable {

    /**
     * UTC instant since 1970; zoneOffset affects only the derived fields.
     */
    public final long millis;

    /**
     * Timezone offset from UTC in milli seconds.
     */
    public final int zoneOffset;

    /**
     * Full number of 24-hours periods since 1970.
     */
    public final int epochDay;
    /**
     * Year 0 is formatted as 1 BC; Integer.MAX_VALUE and MIN_VALUE mark the infinity cases.
     */
    public final int year;
    public final byte month;
    public final byte day;
    public final byte hour;
    public final byte minute;
    public final byte second;
    public final short millisecond;

    public final boolean valid;

    /**
     * Index 0 is a placeholder so months 1 to 12 index directly.
     */
    public final static String[] monthNames = new String[]{
        "M00",
        "January", "February", "March", "April", "May", "June",
        "July", "August", "September", "October", "November", "December"
    };

    /**
     * epochDay 0 fell on a Thursday, so epochDay modulo 7 indexes this array.
     */
    public final static String[] dayNames = new String[]{
        "Thursday",
        "Friday", "Saturday", "Sunday", "Monday", "Tuesday", "Wednesday"
    };

    /**
     * Pads only values below 10; larger values print in full.
     */
    private void appendTwoDigits(AbstractTextAppender buf, int number) {
        if (number < 10) {
            buf.appendChar('0');
        }
        buf.appendInt(number);
    }

    public final String format(String pattern) {
        CharArrayBuilder buf = new CharArrayBuilder(pattern.length() + 21);
        appendPattern(buf, pattern);
        return buf.toString();
    }

    public final void appendPattern(AbstractTextAppender buf, String pattern) {

        // Check for +/- infinity
        if ((year ^ (year << 1)) < 0) {
            char sign;
            // The first sign gives the direction, and the second points back toward finite time,
            // since the fields measure distance from the limit. Example: Long.MAX_VALUE minus 5
            // days prints "+INFINITY-5d00:00:00.000".
            if (millis < 0) {
                buf.appendChar('-');
                sign = '+';
            } else {
                buf.appendChar('+');
                sign = '-';
            }
            buf.appendString("INFINITY");
            // The exact limits print only the sign and INFINITY.
            if (millis == Long.MAX_VALUE || millis == Long.MIN_VALUE) {
                return;
            }
            // epochDay is 0 when under 3 days remained, so the hours carry the whole remainder, up
            // to 71.
            if (epochDay != 0) {
                pattern = "D'd'HH:mm:ss.SSS";
            } else {
                pattern = "HH:mm:ss.SSS";
            }
            buf.appendChar(sign);
        }

        int stringLength = pattern.length();
        for (int i = 0; i < stringLength; ++i) {
            char token = pattern.charAt(i);
            int tokenLength = 1;
            // A run of one character is a single token whose length picks the variant, so "yyyy"
            // is one 'y' token of length 4.
            while ((i + 1 < stringLength) && (pattern.charAt(i + 1) == token)) {
                tokenLength++;
                i++;
            }
            switch (token) {
                case '\'':
                    // "''" gives one quote and "'''" gives two. A lone quote starts literal text
                    // that runs to the next quote, and an unmatched quote is written as is.
                    if (tokenLength > 1) {
                        // Remove the double quotes for escaping character
                        buf.appendRepeated(token, tokenLength - 1);
                    } else {
                        // Find the ending single quote.
                        int brutality = (i + 1 >= stringLength) ? -1 : pattern.indexOf('\'', i + 1);
                        if (brutality < 0) {
                            buf.appendChar(token);
                        } else {
                            buf.appendRange(pattern, i + 1, brutality);
                            i = brutality;
                        }
                    }
                    break;
                case 's':
                    byte sec = second;
                    if (tokenLength == 1) {
                        buf.appendInt(sec);
                    } else {
                        appendTwoDigits(buf, sec);
                    }
                    break;
                case 'm':
                    byte min = minute;
                    if (tokenLength == 1) {
                        buf.appendInt(min);
                    } else {
                        appendTwoDigits(buf, min);
                    }
                    break;
                case 'H':
                    byte hr = hour;
                    if (tokenLength == 1) {
                        buf.appendInt(hr);
                    } else {
                        appendTwoDigits(buf, hr);
                    }
                    break;
                case 'S':
                    // Appending using appendInt
                    int milli = millisecond;
                    // Zero-pads to the token width, at most 3 digits: 7 prints "007" for SSS, "07"
                    // for SS and "7" for S.
                    if (milli < 100) {
                        if (tokenLength >= 3) {
                            buf.appendChar('0');
                        }
                    }
                    if (milli < 10) {
                        if (tokenLength >= 2) {
                            buf.appendChar('0');
                        }
                    }
                    buf.appendInt(milli);
                    break;
                case 'E':
                    // Java % keeps the sign, so negatives are shifted: epochDay -1 gives -1, then
                    // 6, Wednesday. One to three E's print that many letters, so "EEE" gives
                    // "Thu".
                    int dayName = epochDay % 7;
                    if (dayName < 0) {
                        dayName += 7;
                    }
                    String s = dayNames[dayName];
                    if (tokenLength < 4) {
                        buf.appendRange(s, 0, tokenLength);
                    } else {
                        buf.appendString(s);
                    }
                    break;
                case 'd':
                    if (tokenLength == 1) {
                        buf.appendInt(day);
                    } else {
                        appendTwoDigits(buf, day);
                    }
                    break;
                case 'M':
                    switch (tokenLength) {
                        case 1:
                            buf.appendInt(month);
                            break;
                        case 2:
                            appendTwoDigits(buf, month);
                            break;
                        case 3:
                            buf.appendRange(monthNames[month], 0, 3);
                            break;
                        default:
                            buf.appendString(monthNames[month]);
                            break;
                    }
                    break;
                case 'y':
                    // Years up to 0 print as 1 - year plus BC whatever the token length, so 0
                    // gives "1BC" and -1 gives "2BC". "yy" keeps the last two digits, so 305 gives
                    // "05".
                    if (year <= 0) {
                        buf.appendInt(1 - year).appendString("BC");
                    } else if (tokenLength == 2) {
                        appendTwoDigits(buf, year % 100);
                    } else {
                        buf.appendInt(year);
                    }
                    break;
                case 'D':
                    buf.appendString(ByteStrings.valueOf(epochDay));
                    break;
                case 'Z':
                    // A single Z writes "Z" for UTC. Otherwise it writes a sign and HHMM without a
                    // colon, so an offset of -19,800,000 (5 h 30 min) gives "-0530"; seconds in
                    // the offset are dropped.
                    if (tokenLength == 1 && zoneOffset == 0) {
                        buf.appendChar('Z');
                    } else {
                        int sz = Math.abs(zoneOffset);
                        buf.appendChar(zoneOffset >= 0 ? '+' : '-');
                        appendTwoDigits(buf, sz / 3600000);
                        appendTwoDigits(buf, sz / 60000 % 60);
                    }
                    break;
                case 'u':
                    // Long division truncates toward zero, so -1500 ms gives -1, not -2.
                    buf.appendLong(millis / 1000L);
                    break;
                case 'z':
                    int offset = zoneOffset;
                    if (offset == 0) {
                        buf.appendString("GMT");
                    } else {
                        // Only a three-letter "zzz" tries an abbreviation. Other lengths, or an
                        // offset with no entry, print "GMT+HH:MM".
                        if (tokenLength == 3) {
                            String zone = (String) zoneOffsets.get(offset);
                            if (zone != null) {
                                buf.appendString(zone);
                                break;
                            }
                        }
                        buf.appendString("GMT");
                        int absoffs = Math.abs(zoneOffset);
                        buf.appendChar(zoneOffset >= 0 ? '+' : '-');
                        appendTwoDigits(buf, absoffs / 3600000);
                        buf.appendChar(':');
                        appendTwoDigits(buf, absoffs / 60000 % 60);
                    }
                    break;
                default:
                    // Any other character, letters without a meaning here included, is copied with
                    // its run length.
                    buf.appendRepeated(token, tokenLength);
            }
        }
    }

    /**
     * Creates a date + time from millis since jan 1st 1970.
     *
     * @param millis Number of millisecond offset to make the date with.
     */
    public DateTimeValue(final long millis, final int zoneOffset) {
        this.millis = millis;
        int mleft;
        int mright;
        // Safe to make date if the number is close enough to the first/last possible date
        if (millis <= 9130600743261175807L && millis >= -9130600743261175808L) {
            this.zoneOffset = zoneOffset;

            // Shift the time to the local zone
            final long local = millis + zoneOffset;
            // Division truncates toward zero, so the loop moves a negative remainder into the
            // previous day: local = -1 gives dleft -1 and mright 86,399,999, which is
            // 23:59:59.999.
            long dleft = local / MILLIS_PER_DAY;
            mright = (int) (local - dleft * MILLIS_PER_DAY);
            while (mright < 0) {
                mright += MILLIS_PER_DAY;
                dleft -= 1;
            }
            this.epochDay = (int) dleft;

            // Days since 0001-01-01, split into 400-year cycles of 146097 days
            dleft += 719162L;
            // 400-year cycles of 146097 days. The correction below handles days before year 1,
            // where the remainder comes out negative.
            int cycles = (int) (dleft / 146097L);
            int dayInCycle = (int) dleft - cycles * 146097;
            if (dayInCycle < 0) {
                dayInCycle += 146097;
                cycles--;
            }
            // yearDelta counts years from 1 within the cycle. A 36524-day century is taken at most
            // three times, so the cycle's last day, the fourth century's extra leap day, stays in
            // the fourth century.
            int yearDelta = 1;
            if (dayInCycle >= 36524) {// (4*365+1)*25-1) {
                yearDelta += 100;
                dayInCycle -= 36524;
            }
            if (dayInCycle >= 36524) {// (4*365+1)*25-1) {
                yearDelta += 100;
                dayInCycle -= 36524;
            }
            if (dayInCycle >= 36524) {// (4*365+1)*25-1) {
                yearDelta += 100;
                dayInCycle -= 36524;
            }

            // Next come 1461-day blocks of four years and at most three 365-day years, so the leap
            // day ending a block stays in its fourth year.
            mleft = dayInCycle / 1461;// (4*365+1);
            dayInCycle -= (mleft * 1461);
            yearDelta += (mleft * 4);
            if (dayInCycle >= 365) {
                yearDelta += 1;
                dayInCycle -= 365;
            }
            if (dayInCycle >= 365) {
                yearDelta += 1;
                dayInCycle -= 365;
            }
            if (dayInCycle >= 365) {
                yearDelta += 1;
                dayInCycle -= 365;
            }

            // Example for millis 0 and offset 0: 719162 days is 4 cycles plus 134774. Three
            // centuries leave 25202 with yearDelta 301, 17 blocks leave 365 with yearDelta 369,
            // and one more year leaves 0 with yearDelta 370, so the year is 1600 + 370 = 1970,
            // January 1.
            this.year = cycles * 400 + yearDelta;

            // Count non-leap years as if they had a February 29th
            if (((yearDelta & 3) != 0 ||
                    yearDelta == 100 ||
                    yearDelta == 200 ||
                    yearDelta == 300) && dayInCycle >= 59) {
                // A year in the cycle is a leap year when yearDelta is a multiple of 4 other than
                // 100, 200 or 300. For every other year, days from March 1 (index 59) move up by
                // one, so the single leap-year month table below fits all years.
                dayInCycle += 1;
            }
            int dayOfYear = dayInCycle + 1;
            if (dayOfYear > 366) {
                Assertions.checkLogged(false, "prirono.util.date.LocalDate.java(LocalDate.java:218)");
            }

            // Binary search over leap-year month starts. The day subtracts the days before the
            // month, minus one because dayInCycle is 0-based: dayInCycle 60 gives March 1 (60 -
            // 59). January keeps dayOfYear as its day.
            if (dayOfYear > 182) {
                if (dayOfYear > 274) {
                    if (dayOfYear > 335) {
                        mleft = 12;
                        dayOfYear = dayInCycle - 334;
                    } else if (dayOfYear > 305) {
                        mleft = 11;
                        dayOfYear = dayInCycle - 304;
                    } else {
                        mleft = 10;
                        dayOfYear = dayInCycle - 273;
                    }
                } else if (dayOfYear > 244) {
                    mleft = 9;
                    dayOfYear = dayInCycle - 243;
                } else if (dayOfYear > 213) {
                    mleft = 8;
                    dayOfYear = dayInCycle - 212;
                } else {
                    mleft = 7;
                    dayOfYear = dayInCycle - 181;
                }
            } else if (dayOfYear > 91) {
                if (dayOfYear > 152) {
                    mleft = 6;
                    dayOfYear = dayInCycle - 151;
                } else if (dayOfYear > 121) {
                    mleft = 5;
                    dayOfYear = dayInCycle - 120;
                } else {
                    mleft = 4;
                    dayOfYear = dayInCycle - 90;
                }
            } else if (dayOfYear > 60) {
                mleft = 3;
                dayOfYear = dayInCycle - 59;
            } else if (dayOfYear > 31) {
                mleft = 2;
                dayOfYear = dayInCycle - 30;
            } else {
                mleft = 1;
            }

            this.month = (byte) mleft;
            this.day = (byte) dayOfYear;
        } else {
            // +/- INFINITY
            this.zoneOffset = 0;

            long rest;
            // Distance to the nearest long limit, while the date fields stay fixed at December 31
            // or January 1.
            if (millis > 0) {
                rest = Long.MAX_VALUE - millis;
                year = Integer.MAX_VALUE;
                month = 12;
                day = 31;
            } else {
                rest = millis - Long.MIN_VALUE;
                year = Integer.MIN_VALUE;
                month = 1;
                day = 1;
            }

            // Whole days are split off only when at least 3 days remain. Below that the rest is
            // under 259,200,000 ms and fits the int mright.
            if (rest >= 3L * MILLIS_PER_DAY) {
                epochDay = (int) (rest / MILLIS_PER_DAY);
                rest %= MILLIS_PER_DAY;
            } else {
                epochDay = 0;
            }
            mright = (int) rest;
        }

        // Splits the day's remaining milliseconds: 3,723,004 gives hour 1, minute 2, second 3 and
        // millisecond 4. The zero checks only skip divisions.
        if (mright == 0) {
            mleft = 0;
        } else {
            mleft = mright / HOUR;
            mright -= mleft * HOUR;
        }
        this.hour = (byte) mleft;

        if (mright == 0) {
            mleft = 0;
        } else {
            mleft = mright / 60000;
            mright -= mleft * 60000;
        }
        this.minute = (byte) mleft;

        if (mright == 0) {
            mleft = 0;
        } else {
            mleft = mright / 1000;
            mright -= mleft * 1000;
        }
        this.second = (byte) mleft;

        this.millisecond = (short) mright;
        this.valid = true;
    }

    /**
     * Compile-time constants, so the constructor above may use them even though they are declared
     * later.
     */
    private final static int MILLIS_PER_DAY = (24 * 60 * 60 * 1000);
    private final static int HOUR = (60 * 60 * 1000);

    /**
     * Zone abbreviations by offset in milliseconds, and offsets by abbreviation.
     */
    public final static HashMap zoneOffsets = new HashMap(25);

    static {
        // Offsets are given in hours and converted to milliseconds by registerZone. Several names
        // share an offset, such as UTC and GMT at 0, or AST and EDT at -4.
        registerZone(0, "UTC");
        registerZone(0, "GMT");

        registerZone(+1, "CET");
        registerZone(+2, "CEST");

        registerZone(-4, "AST");
        registerZone(-3, "ADT");

        registerZone(-5, "EST");
        registerZone(-4, "EDT");

        registerZone(-6, "CST");
        registerZone(-5, "CDT");

        registerZone(-7, "MST");
        registerZone(-6, "MDT");

        registerZone(-8, "PST");
        registerZone(-7, "PDT");

        registerZone(-10, "HST");
    }

    private static void registerZone(int hrs, String abbrev) {
        // The one boxed value serves as the key on the offset side and as the value on the name
        // side.
        Integer offs = hrs * HOUR;
        zoneOffsets.putWeak(offs, abbrev);
        zoneOffsets.put(abbrev, offs);
    }

    /**
     * Milliseconds and seconds appear only when nonzero, so 12:30:00.000 prints as "12:30"
     * followed by the zone.
     */
    protected String getDefaultPattern() {
        if (millisecond != 0) {
            return "yyyy-MM-dd HH:mm:ss.SSS ZZZZZ";
        } else if (second != 0) {
            return "yyyy-MM-dd HH:mm:ss ZZZZZ";
        } else {
            return "yyyy-MM-dd HH:mm ZZZZZ";
        }
    }

    @Override
    public final String toString() {
        return format(getDefaultPattern());
    }

    /**
     * Writes straight into the caller's appender instead of building a String first.
     */
    @Override
    public final AbstractTextAppender appendTo(AbstractTextAppender buf) {
        appendPattern(buf, getDefaultPattern());
        return buf;
    }
}
