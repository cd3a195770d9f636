/*
 * Turns a CharSource into a stream of chars with one character of lookahead, counting the line and
 * column of the character last returned. Each advance hands back the previous character and reads
 * the next into current, optionally folding CR and CRLF into a single newline; describe then
 * renders that position for messages.
 */
package prirono.util;

/** Reads characters from a source, tracking line and column. '\ufffe' marks the end of input. */
public abstract class CharStreamReader implements CharReader {

    protected CharSource reader;

    public Location2 source;

    private int column = -1;

    protected char current;

    private char previous = '\ufffe';

    private final boolean convertNewlines;

    /**
     * Last raw character read, kept so the LF of a CRLF pair can be skipped.
     */
    private char lastRaw;

    protected CharStreamReader(Location2 source, CharSource ir, boolean convertNewlines) throws MessageException {
        this.source = source;
        this.convertNewlines = convertNewlines;
        if (ir instanceof AutoDetectReader) {
            this.reader = new CharSourceAdapter(this, (AutoDetectReader)ir);
        } else {
            this.reader = ir;
        }
        // Primes current with the first character; column becomes 0, so the first character
        // returned later sits at column 1.
        advance();
    }

    public final char advance() throws MessageException {
        if (current == '\ufffe') {
            // The EOF will just continue
            previous = current;
        } else {
            // A line ends after a lone CR or after an LF, so for CRLF the line moves once, after
            // the LF.
            if (previous == '\r' && current != '\n' || previous == '\n') {
                if (source != null) {
                    source = source.nextLine();
                }
                column = 1;
            } else {
                column++;
            }
            previous = current;
            current = 0;
            if (reader.atEnd()) {
                current = '\ufffe';
            } else {
                try {
                    char next = reader.read();
                    if (convertNewlines) {
                        // With conversion on, "a\r\nb" yields a, \n, b: the CR becomes \n and the
                        // LF that follows it is dropped.
                        if (next == '\n' && lastRaw == '\r') {
                            next = reader.read();
                        }
                        lastRaw = next;
                        if (next == '\r') {
                            next = '\n';
                        }
                    }
                    current = next;
                } catch (ConversionException x) {
                    // A character that cannot be decoded ends the input.
                    current = '\ufffe';
                } catch (MessageException ex) {
                    if ( previous == '\r' && current != '\n' || previous == '\n') {
                        if ( source != null ) {
                            source = source.nextLine();
                        }
                        column = 1;
                    } else {
                        column++;
                    }
                    // The reader attaches itself to the exception before rethrowing it.
                    ex.setSource(this);
                    throw ex;
                }
            }
        }
        return previous;
    }

    @Override
    public final String describe() {
        if (column < 0) {
            return "at start of " + source.getName();
        }
        CharArrayBuilder result = new CharArrayBuilder();
        // current is still 0 while advance is failing, so messages raised from there show only
        // name:column.
        if (current != 0) {
            if (previous == '\ufffe') {
                result.appendString("<EOF>");
            } else {
                result.appendString(ByteStrings.charToString(previous));

            }
            result.appendString(" at ");
        }
        result.appendString(source.getName());
        result.pushChar(':').appendDecimal(column);

        return result.toString();
    }

    @Override
    public final Location2 getSource() {
        return source;
    }

}
