package prirono.util;

import java.io.UnsupportedEncodingException;

public final class UriEncoder {

    /**
     * One bit per ASCII character, 32 per int; bit c of word c >> 5 marks character c as passed
     * through unescaped.
     */
    private final int[] allowedChars = new int[4];
    private boolean frozen;
    /**
     * Replacement written for ' ' when it is not allowed, or null to escape it.
     */
    String spaceReplacement;
    private boolean tableBuilt;
    final char escapeChar;

    /**
     * Letters, digits and "._-*" pass unchanged, space becomes "+", and everything else is
     * escaped.
     */
    public final static UriEncoder UNRESERVED = new UriEncoder().allowUnreserved().allowChars("._-*");

    static {
        UNRESERVED.setSpaceReplacement("+");
        UNRESERVED.freeze();
    }

    /**
     * Make a new encoder.
     */
    public UriEncoder(char escapes) {
        escapeChar = escapes;
    }

    public UriEncoder() {
        this('%');
    }

    /**
     * Initializes the table on the first change: 1 allows every ASCII character, 0 allows none.
     */
    private void ensureTable(final int enabledBit) {
        if (!tableBuilt) {
            if (frozen) {
                // Configuration after freeze fails here, because freeze clears tableBuilt so the
                // next change rebuilds the table.
                throw new RuntimeException("Encoder is frozen!");
            }

            // 0 - 1 is all ones, so an argument of 1 starts with every ASCII character allowed,
            // and 0 starts with none.
            final int mask = 0 - enabledBit;

            allowedChars[3] = mask;
            allowedChars[2] = mask;
            allowedChars[1] = mask;
            allowedChars[0] = mask;

            tableBuilt = true;
        }
    }

    /**
     * Space will either be encoded like a regular character with %20, or it will be represented without escaping. The replacement crafted for
     * this case is used here.
     *
     * @param replacement The string replacement to which space characters map to (usually + or null)
     * @return This encoder for convenience
     */
    public final UriEncoder setSpaceReplacement(final String replacement) {
        ensureTable(0x1 << ' ');
        // A replacement equal to the escape form of space is stored as null, so space is escaped
        // normally.
        spaceReplacement = new StringBuilder(String.valueOf(escapeChar)).append("20").toString().equals(replacement) ? null : replacement;
        // Space must not be in the table, or the replacement would never be used.
        allowedChars[' ' >> 5] &= ~(0x1 << ' ');
        return this;
    }

    /**
     * Escapes every character that the table does not allow.
     */
    private String encodeChars(final AbstractTextAppender encodeTo, final String fromString) {
        final AbstractTextAppender builder = encodeTo == null ? new CharArrayBuilder(fromString.length() * 2) : encodeTo;

        for (int i = 0; i < fromString.length(); i++) {
            final char c = fromString.charAt(i);

            // Characters at or above 0x80 are never in the table; the escape writes only the low
            // eight bits, so callers are expected to pass bytes as chars.
            if (c < 0x80 && (allowedChars[c >> 5] & (1 << c)) != 0) {
                builder.appendChar(c);
            } else if (c == ' ' && spaceReplacement != null) {
                builder.appendString(spaceReplacement);
            } else {
                builder.appendChar(escapeChar).appendChar(toHexDigit(c >> 4)).appendChar(toHexDigit(c));
            }
        }

        if (encodeTo == null) {
            return builder.toString();
        } else {
            return null;
        }
    }

    private static char toHexDigit(final int value) {
        final int v = value & 0x0F;
        return (char) (((v < 10) ? '0' : 'A' - 10) + v);
    }

    public final AbstractTextAppender encode(final AbstractTextAppender appendTo, final String string) {
        try {
            encodeChecked(appendTo, string, "UTF8");
        } catch (UnsupportedEncodingException impossible) {
            
            encodeChars(appendTo, string);
        }
        return appendTo;
    }

    private String encodeWithCharset(final AbstractTextAppender appendTo, final String string, String internalEncoding) throws UnsupportedEncodingException {
        // UTF-8 and other multi-byte charsets are first turned into bytes, one char per byte, so
        // each byte is then escaped on its own; ISO-8859-1 text already has one char per byte.
        if (internalEncoding == "UTF8" || !"ISO-8859-1".equalsIgnoreCase(internalEncoding) && !"8859_1".equals(internalEncoding)) {
            // First, encode into bytes with the given charset,
            // then do a raw encoder pass to escape
            byte[] rawBytes = string.getBytes(internalEncoding);
            return encodeChars(appendTo, new String(rawBytes, 0));
        }

        return encodeChars(appendTo, string);
    }

    /**
     * Allows a set of characters to pass without being percent-escaped.
     */
    public final UriEncoder allowChars(final String chars) {
        // An empty string still initializes the table, so the encoder starts from "nothing
        // allowed".
        if (chars.length() == 0) {
            ensureTable(0);
            return this;
        } else {
            for (int i = 0; i < chars.length(); i++) {
                allowChar(chars.charAt(i));
            }
            return this;
        }
    }

    public final UriEncoder allowChar(final char c) {
        ensureTable(0);
        if (c < 0x80) {
            allowedChars[c >> 5] |= 0x1 << c;
        }
        if (c == ' ') {
            spaceReplacement = null;
        }
        return this;
    }

    public UriEncoder allowDigits() {
        ensureTable(0);
        // Bits 16 to 25 of word 1 are the characters '0' to '9' (48 to 57).
        allowedChars[1] |= 0x3ff0000;
        return this;
    }

    /**
     * Allows ASCII letters to pass without escaping.
     */
    public final UriEncoder allowLetters() {
        ensureTable(0);
        // Bits 1 to 26 of words 2 and 3 are 'A' to 'Z' and 'a' to 'z'.
        allowedChars[3] |= 0x7fffffe;
        allowedChars[2] |= 0x7fffffe;
        return this;
    }

    public final UriEncoder allowUnreserved() {
        return allowDigits().allowLetters();
    }

    public UriEncoder copy() {
        final UriEncoder created = new UriEncoder(escapeChar);
        created.spaceReplacement = spaceReplacement;
        System.arraycopy(allowedChars, 0, created.allowedChars, 0, 4);
        // The copy is never frozen, so a frozen encoder such as UNRESERVED can be copied and
        // changed.
        created.tableBuilt = true;
        return created;
    }

    /**
     * Stop allowing new characters to be accepted.
     */
    public final UriEncoder freeze() {
        frozen = true;
        tableBuilt = false;
        return this;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Scans the string first, counting the characters that need escaping; non-ascii characters
     * switch to re-encoding via the selected internal charset.
     */
    private String encodeChecked(AbstractTextAppender fallback, String work, String internal) throws UnsupportedEncodingException {
        int escapes = work.length();

        // Any non-ASCII character stops the scan and switches to charset encoding; otherwise
        // escapes ends as the number of characters to escape.
        for (int i = work.length(); i-- != 0;) {
            final char rawChar = work.charAt(i);
            if (rawChar >= 0x80) {
                return encodeWithCharset(fallback, work, internal);
            }
            escapes -= ((allowedChars[rawChar >> 5] >> rawChar) & 0x1);
        }

        // When nothing needs escaping the input string is returned as is, with no copy.
        if (escapes == 0) {
            // We did not allocate a new String
            if (fallback != null) {
                fallback.appendString(work);
            }
            return work;
        } else if (fallback != null || spaceReplacement != null && work.indexOf(' ') >= 0 && spaceReplacement.length() > 3) {
            return encodeChars(fallback, work);
        } else {
            // Each escape adds two characters, so this capacity fits the result exactly.
            final CharArrayBuilder ok = new CharArrayBuilder(work.length() + escapes * 2);
            encodeChars(ok, work);
            return ok.toString();
        }
    }
}
