/*
 * Encodes bytes as text over a power-of-two alphabet and decodes the text back. Both directions
 * pack bitsPerSymbol bits per character through a shift accumulator, with optional padding up to a
 * block length. Shared static instances serve base16 and base64, and static helpers parse hex byte
 * lists, undo percent escapes and convert between strings and bytes with an ASCII fast path. The
 * constructor builds the reverse lookup table once. A static block runs after the BASE16 field
 * initializer and gives BASE16 lower-case entries, so hexDigitValue and percent decoding accept
 * hex digits in both cases.
 */
package prirono.util;

import java.io.UnsupportedEncodingException;
import prirono.Assertions;
import prirono.Logger;

public final class BaseCodec {

    /**
     * Base16 codec using = for padding.
     */
    public final static BaseCodec BASE16 = new BaseCodec("0123456789ABCDEF", '=');
    public final static BaseCodec BASE64 = new BaseCodec("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/", '=');
    /**
     * padChar 0xFFFF makes padBlock 0, so encode adds no padding, and decode's search for the pad
     * only matches a literal U+FFFF.
     */
    public final static BaseCodec BASE64_ALT = new BaseCodec("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789.-", (char) 0xFFFF);

    static {
        BASE16.addLowercaseMappings();
    }
    private final int bitsPerSymbol;
    /**
     * Low bitsPerSymbol bits set, for example 63 for base64; it picks one symbol index out of the
     * accumulator.
     */
    private final int symbolMask;
    private final char[] alphabet;
    /**
     * Indexed by ASCII char and holding the symbol index or -1; characters at or above 128 never
     * decode.
     */
    private final byte[] decodeTable;
    private final char padChar;
    /**
     * The encoded length is rounded up to a multiple of this with padChar; 0 means no padding.
     */
    private final int padBlock;

    /**
     * Create a new codec. The alphabet length must be a power of two.
     */
    public BaseCodec(final String chars, char padChar) {
        bitsPerSymbol = BitUtil.lowestSetBit(chars.length());
        symbolMask = (1 << bitsPerSymbol) - 1;

        // Rejects alphabets whose length is not exactly 1 << bitsPerSymbol, for example one with
        // 10 characters.
        if (chars.length() != (1 << bitsPerSymbol)) {
            Assertions.check(false, "prirono.util.misc.StringCodec.java(StringCodec.java:83)");
        }

        alphabet = chars.toCharArray();
        decodeTable = new byte[128];
        for (int i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = -1;
        }
        for (int j = 0; j < alphabet.length; j++) {
            // Each alphabet character must be ASCII and appear only once, or a symbol would decode
            // ambiguously.
            if (alphabet[j] >= decodeTable.length || decodeTable[alphabet[j]] != -1) {
                Assertions.check(false, "prirono.util.misc.StringCodec.java(StringCodec.java:91)");
            }
            decodeTable[alphabet[j]] = (byte) j;
        }

        this.padChar = padChar;
        // There is no padding for the 0xFFFF marker or when bitsPerSymbol is a power of two
        // (base16: 4 bits, two symbols per byte, never a partial group). 6 bits gives 4 (the
        // 3-byte base64 quantum), and other widths such as 5 give 8.
        if (padChar == 0xFFFF) {
            padBlock = 0;
        } else if ((bitsPerSymbol - 1 & bitsPerSymbol) == 0) {
            padBlock = 0;
        } else if (bitsPerSymbol == 6) {
            padBlock = 4;
        } else {
            padBlock = 8;
        }
    }

    /**
     * Only fills slots still at -1, so real alphabet letters keep their value. For BASE16, 'a' to
     * 'f' take the values of 'A' to 'F', while other lower-case letters copy -1 from their
     * unmapped upper-case forms.
     */
    private void addLowercaseMappings() {
        // Lower-case letters decode like their upper-case forms where not already mapped
        for (int i = 'a'; i <= 'z'; i++) {
            if (i < decodeTable.length && decodeTable[i] < 0) {
                decodeTable[i] = decodeTable[i - 'a' + 'A'];
            }
        }
    }

    public static String encodeBase16(final byte[] b) {
        return b == null ? null : BASE16.encode(b, 0, b.length);
    }

    public static String encodeBase64(final byte[] b) {
        return b == null ? null : BASE64.encode(b, 0, b.length);
    }

    /**
     * A simple value lookup.
     */
    public static byte hexDigitValue(final char code) {
        // A char above 127 cannot index the 128-entry table, so it reports -1 like any other
        // non-hex char.
        if (code >= BASE16.decodeTable.length) {
            return (byte) -1;
        }
        return BASE16.decodeTable[code];
    }

    /**
     * Parse byte values separated by a given separation character. Each byte in the input is parsed using
     * Integer.parseInt(v, 16). This function returns null if any value is not exactly a byte.
     */
    public static byte[] parseHexBytes(final String text, final char sep) {
        if (text == null) {
            return null;
        }
        // Example: "0a:FF" with ':' gives {10, -1}. A piece "100" parses to 256, and that or any
        // piece that fails to parse makes the whole result null.
        final String[] pieces = ByteStrings.split(text, sep, false);
        final byte[] r = new byte[pieces.length];
        for (int i = 0; i < pieces.length; i++) {
            try {
                final int v = Integer.parseInt(pieces[i], 16);
                if (v >= 0 && v <= 255) {
                    r[i] = (byte) v;
                } else {
                    return null;
                }
            } catch (NumberFormatException ex) {
                return null;
            }
        }
        return r;
    }

    public byte[] decode(String str) throws MessageException {
        return decode(str, false);
    }

    /**
     * Checks and tries to decode strings. Both lenient and stringent decodings are supported. The string is first trimmed of all padding
     * characters, and then scanned for non-canonical encodings and indices.
     */
    public byte[] decode(String str, final boolean stringent) throws MessageException {
        if (str == null) {
            return null;
        }

        // Without stringent, only further pad characters may follow the first pad. With stringent,
        // an alphabet symbol after it throws and other characters there are ignored. Everything
        // from the first pad on is then dropped.
        int padding = str.indexOf(padChar);
        if (padding >= 0) {
            for (int i = padding + 1; i < str.length(); i++) {
                final char c = str.charAt(i);
                if (stringent && c < decodeTable.length && decodeTable[c] >= 0) {
                    throw new MessageException("Found '" + c + "' after first '" + padChar + "' pading");
                } else if (stringent || c == padChar) {
                    // ok.
                } else {
                    throw new MessageException("Found '" + c + "' after first '" + padChar + "' pading");
                }
            }
            str = str.substring(0, padding);
        }
        // Upper bound of floor(symbols * bitsPerSymbol / 8) bytes; the final partial bits never
        // form a byte.
        final byte[] b = new byte[((str.length() * bitsPerSymbol) >> 3)];
        int value = 0;
        int bits = 0;
        int ix = 0;
        int symb = 0;
        for (int i = 0; i < str.length(); i++) {
            final char c = str.charAt(i);
            byte v = -1;
            if (c < decodeTable.length && ((v = decodeTable[c]) >= 0)) {
                // value keeps shifting left, and overflowed high bits do no harm because each byte
                // is cut from the bits just above the leftover. Example: "TWE" (19, 22, 4) emits
                // 0x4D after the second symbol and 0x61 after the third, leaving 2 bits.
                value = (value << bitsPerSymbol) | v;
                bits += bitsPerSymbol;
                symb += 1;
                if (bits >= 8) {
                    bits -= 8;
                    b[ix++] = (byte) (value >> bits);
                }
            } else if (!stringent) {
                throw new MessageException("Invalid character '" + c + "' in encoding");
            }
        }
        // A leftover of a whole symbol is a count no encoder produces, for example one base64
        // symbol (6 bits) or an odd number of base16 symbols (4 bits).
        if (bits >= bitsPerSymbol) {
            throw new MessageException(
                "A base" + (1 << bitsPerSymbol) + " sequence cannot have " + symb + " symbols");
        }
        // Characters skipped in the loop leave fewer bytes than allocated, so the array is trimmed
        // to ix.
        if (ix == b.length) {
            return b;
        } else {
            final byte[] b2 = new byte[ix];
            System.arraycopy(b, 0, b2, 0, ix);
            return b2;
        }
    }

    public String encode(final byte[] b) {
        return b == null ? null : encode(b, 0, b.length);
    }

    /**
     * The third parameter is an exclusive end index, not a count: bytes ix through length - 1 are
     * encoded, given 0 <= ix <= length <= b.length.
     */
    public String encode(final byte[] b, int ix, int length) {
        if (ix < 0 || ix > length || length > b.length) {
            throw new IllegalArgumentException("Illegal beginIndex or endIndex");
        }
        final int log2 = bitsPerSymbol;
        // Ceiling of bits / bitsPerSymbol, rounded up to padBlock: two bytes in base64 give (16 +
        // 5) / 6 = 3 symbols, padded to 4.
        int count = ((length - ix) * 8 + (log2 - 1)) / log2;
        if (padBlock != 0) {
            final int rest = count % padBlock;
            if (rest != 0) {
                count += padBlock - rest;
            }
        }
        final char[] cs = new char[count];
        int value = 0;
        int bits = 0;
        // Pre-incremented before every write, so it starts one before the first slot.
        int ixc = -1;
        while (ix < length) {
            value = (value << 8) | (b[ix] & 0xff);
            bits += 8;
            // Each byte adds 8 bits and emits every full symbol; with 6-bit symbols the leftover
            // cycles through 2, 4 and 0.
            do {
                ixc += 1;
                bits -= log2;
                cs[ixc] = alphabet[(value >> bits) & symbolMask];
            } while (bits >= log2);
            ix += 1;
        }
        // Leftover bits are left-aligned and zero-filled into one final symbol. For bytes 0x4D
        // 0x61 the last 4 bits become 'E', and one '=' completes "TWE=".
        if (bits != 0) {
            ixc += 1;
            cs[ixc] = alphabet[(value << (log2 - bits)) & symbolMask];
        }

        // Fills the slots reserved by the padBlock rounding; with padBlock 0 none remain.
        while (++ixc != cs.length) {
            cs[ixc] = padChar;
        }
        return new String(cs);
    }

    /**
     * Decodes bytes to a string, using the charset only when a byte is outside ASCII.
     */
    public static String decodeString(final byte[] data) {
        return decodeString(data, 0, data.length);
    }

    /**
     * Decodes bytes to a string, using the charset only when a byte is outside ASCII.
     */
    public static String decodeString(final byte[] data, final int offset, final int length) {
        // Returns before touching data, so an empty range needs no valid offset.
        if (length == 0) {
            return "";
        }
        try {
            for (int i = offset; i < offset + length; i++) {
                // Any byte with the high bit set (negative as a Java byte) sends the whole range
                // through ByteStrings.CHARSET.
                if (data[i] < 0) {
                    return new String(data, offset, length, ByteStrings.CHARSET);
                }
            }
        } catch (UnsupportedEncodingException ex) {
            Logger.log(ex, "Cannot convert string from " + ByteStrings.CHARSET, 5, "StringMisc");
        }
        // ASCII path: this String constructor takes a high byte as its second argument, 0 here, so
        // each byte becomes the char of the same value.
        return new String(data, 0, offset, length);
    }

    public static byte[] stringToBytes(final String text) {
        try {
            int onebyte = 0x7f;
            final int textLength = text.length();
            for (int i = 0; i < textLength; i++) {
                // When all chars are at most 0x7F, they are copied one byte each by the deprecated
                // getBytes(int, int, byte[], int), which keeps the low 8 bits. Any higher char
                // encodes the whole string with the charset.
                if (text.charAt(i) > onebyte) {
                    return text.getBytes(ByteStrings.CHARSET);
                }
            }
            final byte[] dom = new byte[textLength];
            text.getBytes(0, textLength, dom, 0);
            return dom;
        } catch (UnsupportedEncodingException ex) {
            Logger.log(ex, "Cannot convert string to " + ByteStrings.CHARSET, 5, "StringMisc");
            // Falls back to the platform default charset.
            return text.getBytes();
        }
    }

    public static byte[] hexColonToBytes(final String encodedBytes) {
        return parseHexBytes(encodedBytes, ':');
    }

    public static String encodeBase64(final ByteSource2 b) {
        return BASE64.encode(b);
    }

    public String encode(final ByteSource2 b) {
        if (b.coversWholeArray()) {
            return encode(b.toByteArray());
        } else {
            // Passes offset + length because the third argument of encode is an end index.
            return encode(b.array(), b.offset(), b.offset() + b.length());
        }
    }

    /**
     * A small parser for % codes, mainly used for looking out for character codes.
     */
    private static String unescape(final String x, final char c) {
        if (x == null) {
            return x;
        }
        int last = 0;
        int pos = x.indexOf(c, last);
        // If NPOS, then return the string itself
        if (pos < 0) {
            return x;
        }
        // Accumulates the decoded result
        final CharArrayBuilder accum = new CharArrayBuilder(x.length());
        // This is used for buffering
        OctoBuffer bytes = new OctoBuffer();
        int v;
        do {
            accum.appendRange(x, last, pos);

            bytes.clear();

            // Consecutive three-character escapes collect into one byte buffer, so a multi-byte
            // sequence is converted as a single string.
            for (last = pos; x.length() - last >= 3 && x.charAt(last) == c; last += 3) {
                // hexDigitValue gives -1 for a bad digit, and -1 in either place makes v negative:
                // (-1 << 4) | d, or (d << 4) | -1.
                v = (hexDigitValue(x.charAt(last + 1)) << 4) | hexDigitValue(x.charAt(last + 2));

                if (v < 0) {
                    break; // Bad encoding ends the run of escapes
                }
                bytes.writeByte(v);
            }
            try {
                accum.appendString(bytes.readStringCharset(bytes.readableBytes(), "GUESS"));
            } catch (ConversionException ex) {
                throw new RuntimeException("Impossible case");
            }
            // Searching from last + 1 skips a marker whose escape was bad; its text is copied
            // literally with the next plain range.
            pos = x.indexOf(c, last + 1);
        } while (pos >= 0);

        // Copies the text after the last escape run.
        accum.appendRange(x, last, x.length());

        return accum.toString();
    }

    public static String percentDecode(String encodedText) {
        return unescape(encodedText, '%');
    }
}
