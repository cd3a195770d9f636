/*
 * Parses an ID3v2 text frame. After the base header, it reads an encoding byte. Codes 0 and 3
 * expect the one-byte marker at size - 2, and codes 1 and 2 expect the two-byte marker at size -
 * 3. Both checks only log, so the text is always read afterwards.
 */
package prirono;

import prirono.util.ByteChunk;
import prirono.util.MessageException;

/**
 * Data structure to hold ID3 Text Information frame
 */
public final class TextInformationFrame extends Id3v2Frame
{
    static final byte[] latin1Marker = new byte[1], utf16Marker = new byte[2];
    protected int encoding;
    protected String text;

    public TextInformationFrame(int id, ByteChunk data, int dataSize) throws MessageException {
        super(id, data, dataSize);
        // The encoding is stored even when it is unknown. The default branch only logs and does
        // not stop parsing.
        switch (encoding = data.readByte()) {
            case 0: // iso-8859-1
            case 3: // utf-8
                // size comes from the base frame. The search starts at offset 0 of the remaining
                // data.
                Assertions.checkLogged(data.indexOf(latin1Marker, 0)
                    == size - 2, "prirono.media3.id3.TextInformationFrame.java(TextInformationFrame.java:45)");
                break;
            case 1: // utf-16
            case 2: // utf-16-be
                Assertions.checkLogged(data.indexOf(utf16Marker, 0)
                    == size - 3, "prirono.media3.id3.TextInformationFrame.java(TextInformationFrame.java:49)");
                break;
            default:
                Assertions.checkLogged(false, "prirono.media3.id3.TextInformationFrame.java(TextInformationFrame.java:51)");
        }
        text = data.readString();
    }

    public String getText()
    {
        return text;
    }

    @Override
    public String toString() {
        return "Id3v2TextInformation(" + id
            + "," + text + ")";
    }
}
