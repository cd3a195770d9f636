package prirono.util;

import java.io.IOException;
import java.io.InputStream;

public abstract class ByteInputStreamBase extends InputStream {

	@Override
	public final int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	private final byte singleByte[] = new byte[1];

	/**
	 * Read a single byte.
	 *
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read() throws IOException {
		// Any negative result from the bulk read means end of stream.
		if (read(singleByte, 0, 1) < 0) {
			return -1;
		} else {
			// Masking maps the signed byte into 0..255, so a 0xFF byte is not confused with -1.
			return 0xff & (int) singleByte[0];
		}
	}

	/**
	 * Reads and discards one chunk of the stream, at most 32000 bytes, up to the specified length.
	 *
	 * @see java.io.InputStream#skip(long)
	 */
	@Override
	public long skip(long fMaxDiscard) throws IOException {
		if (fMaxDiscard <= 0) {
			return 0;
		}
		// Discards at most 32000 bytes per call, so callers must loop to skip more; the return
		// value may be -1 at end of stream.
		int maxChunk = fMaxDiscard < 32000 ? (int) fMaxDiscard : 32000;
		byte buffer[] = new byte[maxChunk];
		return read(buffer, 0, maxChunk);
	}

	/**
	 * @see InputStream#read(byte[], int, int)
	 */
	@Override
	public abstract int read(byte[] b, int off, int len) throws IOException;
}
