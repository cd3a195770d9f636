package prirono.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import prirono.Assertions;
import prirono.Logger;
import prirono.charset.CharsetNames;

/**
 * A growable ring buffer of bytes.<p>
 *
 * The buffer starts reading from {@link #head} (instead of from {@code 0}) and
 * ends before {@link #tail}.<p>
 *
 * The underlying array may be bigger than the {@link #count} represented in this
 * {@code OctoBuffer}. The array is allocated as follows:
 *
 * <pre>
 * [:::::::::]          all bytes are relevant. Most common case
 *  head tail
 *
 * [               ]    this is a valid OctoBuffer, but pointless
 *  head
 *  tail
 *
 * [  :::::::::    ]    head &lt; tail, but all bytes are relevant
 *   head    tail
 *
 * [::::     ::::  ]    tail &lt; head (maybe even equal), but all bytes are relevant
 *       tail head
 *
 * [ ::::    ::::  ]    tail &lt; head, but only some bytes are relevant
 *      tail head
 * </pre>
 */
public final class OctoBuffer implements ByteSource, Markable {

	/**
	 * this contains the data that has been read so far. This array is resized when
	 * {@link #grow} is called.
	 */
	private byte[] data;

	/**
	 * stream-relative indices for head, tail etc.
	 */
	private long offset;

	/**
	 * stream-relative mark value for skip() like operations. Used through
	 * {@link #mark()} and {@link #reset()}
	 */
	private long mark;

	/**
	 * Number of readable bytes. The maximum of this value is
	 * {@code data.length}
	 */
	private int count;

	/**
	 * Next byte in {@code data} {@link #readByte} will read.
	 */
	private int head;

	/**
	 * Position in {@code data} to write to next. This is never negative and is
	 * kept below {@code data.length}.
	 */
	private int tail;

	/**
	 * Contains a slice of the passed data. OctoBuffer does not copy the data given
	 * through this constructor.
	 *
	 * @param offset stream offset for first byte in {@code data}
	 * @param data   data array to use as backing array
	 * @param head   Array index to start reading from
	 * @param count  number of readable bytes in {@code data}
	 */
	public OctoBuffer(long offset, byte[] data, int head, int count) {
		// A zero head is accepted even for an empty array; any other head must index into the
		// array.
		if (head == 0 || head < data.length) {
			// start index is inside the array
		} else {
			Assertions.check(false, "Attempt to start OctoBuffer from offset " + head //
					+ " in " + data.length + "-byte array");
		}
		if (count <= data.length) {
			// all good
		} else {
			Assertions.check(false, "Attempt to create " + count//
					+ "-byte OctoBuffer from " + data.length + "-byte array");
		}

		// An empty array is swapped for the shared empty constant, so index arithmetic on
		// data.length sees 0.
		if (data.length == 0)
			this.data = ByteConstants.EMPTY;
		else
			this.data = data;
		this.offset = offset;
		this.mark = offset;
		this.count = count;
		this.head = head;
		// Tail wraps once, e.g. length 10, head 7, count 5: tail becomes 12 - 10 = 2.
		this.tail = head + count;
		if (tail >= this.data.length)
			tail -= this.data.length;
	}

	/**
	 * @param data  source data array
	 * @param start source start index
	 * @param count the number of bytes to use
	 */
	public OctoBuffer(final byte[] data, final int start, final int count) {
		this(0, data, start, count);
	}

	/**
	 * @param data
	 *            the underlying data to take
	 */
	public OctoBuffer(final byte[] data) {
		this(0, data, 0, data.length);
	}

	/**
	 * Create an octobuffer with the default initial size
	 */
	public OctoBuffer() {
		this(52);
	}

	/**
	 * @param size
	 *            the initial size of the underlying data
	 */
	public OctoBuffer(final int size) {
		this(size, false);
	}

	/**
	 * @param size
	 *            the initial size of the underlying data
	 * @param allocateExact
	 *            currently both values allocate an array of exactly {@code size}
	 */
	public OctoBuffer(final int size, final boolean allocateExact) {
		if (size == 0)
			data = ByteConstants.EMPTY;
		else if (allocateExact)
			data = new byte[size];
		else
			data = new byte[size];
		clear();
	}

	/**
	 * return index in {@link #data} for value position
	 *
	 * @param value value to clip
	 * @return index in {@link #data} for {@code value}
	 */
	private int index(final int value) {
		final int r;
		if (value >= data.length)
			r = value - data.length;
		else
			r = value;
		return r;
	}

	/**
	 * allocate larger buffer and move the readable bytes to its start.
	 *
	 * @param toGet number of free bytes to obtain
	 */
	private void grow(int toGet) {
		// Computed in long so that count plus toGet cannot overflow int before the limit check; a
		// total above Integer.MAX_VALUE cannot be held in one array.
		long newCapacity = (long) count + toGet;
		if (newCapacity > Integer.MAX_VALUE) {
			// We cannot reasonably fix that
			throw new OutOfMemoryError("Had " + count + " bytes. Wanted additional " + toGet + " bytes");
		}

		// the old length may be 0 and we wanna see an increase
		// grow by 1.5 (integer maths)
		newCapacity = Math.max(2, data.length);
		// Grows by 1.5 until strictly larger than what is needed, e.g. length 52, count 50, toGet
		// 10: 52 -> 78, which exceeds 60. Starting from at least 2 keeps an empty array growing,
		// since 1 * 3 >>> 1 stays 1.
		while (newCapacity <= (long) count + toGet)
			newCapacity = newCapacity * 3 >>> 1;

		if (newCapacity <= Integer.MAX_VALUE) {
			// keep
		} else {
			newCapacity = Integer.MAX_VALUE;
		}
		// A request that already fits leaves the array and indices untouched; only a log entry is
		// made.
		if (newCapacity == data.length) {
			Logger.log(
					"Asked for resize octobuffer, when not needed: " //
							+ data.length + " " + toGet,
					5, "OctoBuffer");
			return;
		}

		if (newCapacity <= 33554432L) {
			// we are good
		} else {
			Logger.log(
					"Octobuffer resized to more than error size; needs " //
							+ data.length + " + " + toGet + ", allocated " + newCapacity,
					5, "OctoBuffer");
		}

		byte[] replacement = new byte[(int) newCapacity];
		// A non-wrapped region copies in one block; a wrapped one copies the part from head to the
		// array end, then the part from 0 up to tail, so the bytes end up in stream order at index
		// 0.
		if (head + count <= data.length) {
			// 1 block
			System.arraycopy(data, head, replacement, 0, count);
		} else if (0 == count) {
			// nothing to do
		} else {
			// 2 parts that need copying
			final int read0 = data.length - head;
			System.arraycopy(data, head, replacement, 0, read0);
			System.arraycopy(data, 0, replacement, read0, tail);
		}
		// The mark is moved to the current read position, so a later reset() after growing cannot
		// rewind into bytes that were not copied.
		mark = offset;

		// After growing, readable bytes always start at index 0 and tail equals count; tail stays
		// below the new length because newCapacity is strictly greater than count + toGet, unless
		// it was clamped to Integer.MAX_VALUE.
		head = 0;
		tail = count;
		data = replacement;
		return;
	}

	/**
	 * @return the backing array of this octobuffer
	 */
	@Override
	public byte[] backingArray() {
		return data;
	}

	/**
	 * copy the readable bytes into a new array without consuming them.
	 *
	 * @return newly allocated array containing this octobuffer's data
	 */
	@Override
	public byte[] toByteArray() {
		final byte[] r = new byte[count];

		final int nRead = Math.min(data.length - head, count);

		System.arraycopy(data, head, r, 0, nRead);
		if (nRead != count) {
			System.arraycopy(data, 0, r, nRead, count - nRead);
		} else {
			// manage to catch it all in a single arraycopy
		}
		return r;
	}

	/**
	 * copy data from a byte[] source into this buffer.
	 *
	 * @param source       The source array to copy
	 * @param sourceOffset Offset in source to copy from
	 * @param toReadCount  read count
	 *
	 * @return number of bytes copied
	 */
	@Override
	public int writeBytes(final byte[] source, int sourceOffset, int toReadCount) {
		// Growing first guarantees that the copy below never overwrites unread bytes at head.
		if (count + toReadCount > data.length) {
			grow(toReadCount);
		}
		// bytes we can copy before the end of the array
		int toWrite = Math.min(data.length - tail, toReadCount);

		System.arraycopy(source, sourceOffset, data, tail, toWrite);
		if (toWrite != toReadCount) {
			System.arraycopy(source, sourceOffset + toWrite, data, 0, toReadCount - toWrite);
		}

		advanceWrite(toReadCount);

		return toReadCount;
	}

	@Override
	public int writeBytes(byte[] source) {
		return writeBytes(source, 0, source.length);
	}

	/**
	 * Take all readable bytes. If the backing array is exactly filled from index
	 * 0, it is handed out without copying and replaced by an empty array.
	 *
	 * @return all readable bytes
	 */
	public byte[] takeArray() {
		// The zero-copy path only applies when the readable bytes fill the whole array from index
		// 0. Afterwards the buffer is empty and its offset has advanced past the taken bytes.
		if (count == data.length && head == 0) {
			// Allow allocation-free taking of data
			final byte[] r = data;
			data = ByteConstants.EMPTY;
			offset += count;
			count = 0;
			head = 0;
			tail = 0;
			return r;
		} else {
			// need copying
			return readAllBytes();
		}
	}

	public byte[] readAllBytes() {
		if (count == 0) {
			return ByteConstants.EMPTY;
		}

		final byte[] r = new byte[count];

		final int nRead = Math.min(data.length - head, count);

		// the readable bytes may wrap around the end of the array, so copy in 2 slices
		System.arraycopy(data, head, r, 0, nRead);
		if (nRead != count)
			System.arraycopy(data, 0, r, nRead, count - nRead);

		// The copied bytes are consumed, so offset advances by count and the buffer becomes empty.
		final int nSkipped;
		{
			nSkipped = count;
		}
		advanceRead(nSkipped);

		return r;
	}

	/**
	 * how many bytes can this OctoBuffer deliver?
	 *
	 * @return bytes available
	 */
	@Override
	public int readableBytes() {
		return count;
	}

	@Override
	public int remaining() {
		return readableBytes();
	}

	/**
	 * read exactly {@code toReadCount} bytes from this octobuffer into a newly
	 * allocated byte array.
	 *
	 * @param toReadCount number of bytes to allocate and copy
	 * @return newly allocated byte array
	 */
	@Override
	public byte[] readBytes2(int toReadCount) throws ConversionException {
		if (toReadCount < 0) {
			throw new ConversionException("OctoBuffer cannot read negative bytes in readBytes(" + toReadCount + ").");
		}
		if (toReadCount <= count) {
			// we have enough
		} else {
			throw new ConversionException("OctoBuffer not large enough (" + count + ") for readBytes(" + toReadCount
					+ ").");
		}
		if (toReadCount == 0)
			return ByteConstants.EMPTY;

		final byte[] r = new byte[toReadCount];

		final int nRead = Math.min(data.length - head, toReadCount);

		// the bytes may wrap around the end of the array, so copy in 2 slices
		System.arraycopy(data, head, r, 0, nRead);
		if (nRead != toReadCount)
			System.arraycopy(data, 0, r, nRead, toReadCount - nRead);

		advanceRead(toReadCount);

		return r;
	}

	/**
	 * read and consume one byte.
	 */
	@Override
	public byte readByte() throws ConversionException {
		if (count == 0) {
			throw new ConversionException("OctoBuffer empty on read()");
		}
		final byte result = data[head];
		advanceRead(1);
		return result;
	}

	@Override
	public int readUnsignedByte() throws ConversionException {
		return readByte() & 0xFF;
	}

	/**
	 * read a big-endian int16
	 */
	@Override
	public short readShort2() throws ConversionException {
		if (count < 2) {
			throw new ConversionException("OctoBuffer not large enough (" + count + ") for readShort()");
		}
		// The second argument is how many bytes spill past the array end (0 or less if none), e.g.
		// length 10, head 9 gives 1, so the low byte comes from index 0.
		final short r = (short) readShortAt(head, head + 2 - data.length);
		advanceRead(2);
		return r;
	}

	@Override
	public int readUnsignedShort() throws ConversionException {
		return 0xFFFF & readShort2();
	}

	/**
	 * read a big-endian int24
	 */
	@Override
	public int readMediumInt2() throws ConversionException {
		if (count < 3) {
			throw new ConversionException("OctoBuffer not large enough (" + count + ") for readMediumInt()");
		}
		final int r = readMediumAt(head, head + 3 - data.length);
		advanceRead(3);
		return r;
	}

	/**
	 * read a big-endian int32
	 */
	@Override
	public int readInt2() throws ConversionException {
		if (count < 4) {
			throw new ConversionException("OctoBuffer not large enough (" + count + ") for readInt()");
		}
		final int r = readIntAt(head, head + 4 - data.length);
		advanceRead(4);
		return r;
	}

	/**
	 * read {@code length} bytes as a string in the default codec.
	 */
	@Override
	public String readString(int length) throws ConversionException {
		if (length < 0) {
			throw new ConversionException("readString in Octobuffer: " + length + " < 0");
		}
		if (length > count) {
			throw new ConversionException("readString in Octobuffer: " + length + " > " + count);
		}
		if (length == 0) {
			return "";
		}
		// Decoding in place needs the bytes to be contiguous; a wrapped region is first copied out
		// by readBytes2.
		if (head + length <= data.length) {
			final String result = BaseCodec.decodeString(data, head, length);
			advanceRead(length);
			return result;
		}
		return BaseCodec.decodeString(readBytes2(length));
	}

	/**
	 * read {@code length} bytes as a string in the given charset. The charset name
	 * {@code "GUESS"} lets the charset be guessed from the bytes.
	 */
	public String readString(int length, String charsetName) throws ConversionException {
		if (length < 0) {
			throw new ConversionException("readString in Octobuffer: " + length + " < 0");
		}
		if (length > count) {
			throw new ConversionException("readString in Octobuffer: " + length + " > " + count);
		}
		if (length == 0) {
			return "";
		}
		// Guessing looks at the bytes from head up to length; a wrapped region is guessed from a
		// contiguous copy.
		final String charset = CharsetNames.normalize(charsetName.equals("GUESS")
				? (head + length <= data.length ? ByteStrings.guessCharset(data, head, length)
						: ByteStrings.guessCharset(toByteArray(), 0, length))
				: charsetName);
		try {
			// The comparison here is strict, so a region ending exactly at the array end goes
			// through the copying path. The result is the same either way.
			if (head + length < data.length) {
				final String result = new String(data, head, length, charset);
				advanceRead(length);
				return result;
			}
			final byte[] bytes = readBytes2(length);
			return new String(bytes, charset);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * read a 0-terminated string and consume the terminator.
	 */
	@Override
	public String readCString() throws ConversionException {
		return BaseCodec.decodeString(readCStringBytes());
	}

	public byte[] readCStringBytes() throws ConversionException {
		// end is relative to head. The terminator is consumed separately after the string bytes.
		final int end = indexOf((byte) 0, 0);
		if (end < 0) {
			throw new ConversionException("Did not find 0 terminator. Buffer size is " + count);
		}
		final byte[] bytes = readBytes2(end);
		if (readByte() != 0) {
			Assertions.check(false, "prirono.util.array.OctoBuffer.java(OctoBuffer.java:918)");
		}
		return bytes;
	}

	/**
	 * reserve a two-byte placeholder at the write position.
	 *
	 * @return the stream position of the placeholder
	 */
	public long readLongReset() {
		// The returned value is the stream position of the placeholder, to be passed later to
		// writeLengthAt.
		final long r = position();
		writeShort(0);
		return r;
	}

	/**
	 * fill the two-byte placeholder at {@code at} with the number of bytes
	 * written after it.
	 */
	public int writeLengthAt(long at) {
		// The length counts the bytes after the 2-byte placeholder, e.g. placeholder at 100 and
		// position 110 gives 8. It is truncated to 16 bits.
		writeShortAtOffset(at, (short) (int) (position() - at - 2L));
		return 2;
	}

	@Override
	public BufferReader newReader() {
		return new BufferReader(this);
	}

	/**
	 * create a ByteSource sharing this buffer's backing array, covering at most
	 * {@code size} readable bytes.
	 */
	public ByteSource slice(int size) {
		final int r = Math.min(size, count);
		if (r <= 0)
			return EMPTY;
		// The slice shares the backing array and starts with the same stream offset, so writes to
		// either buffer can affect the other's bytes.
		return new OctoBuffer(offset, data, head, r);
	}

	/**
	 * a slice covering all readable bytes
	 */
	public ByteSource duplicate() {
		return slice(count);
	}

	@Override
	public ByteChunk sliceView(int byteCount) {
		return slice(byteCount);
	}

	/**
	 * copy the readable bytes into {@code out} without consuming them.
	 *
	 * @param out sink to write to
	 * @return Number of bytes written
	 */
	@Override
	public int writeTo(final ByteSink out) {
		final int nWritten = Math.min(data.length - head, count);
		out.writeBytes(data, head, nWritten);
		if (nWritten != count) {
			out.writeBytes(data, 0, count - nWritten);
		}
		return count;
	}

	/**
	 * write the contents of {@code bw} into {@link #data} (at {@link #tail})
	 *
	 * @param bw data to write into {@code this} OctoBuffer
	 * @return number of bytes written
	 */
	@Override
	public int writeFrom(final BufferWritable bw) {
		if (bw instanceof FastBufferWritable)
			return writeFromFast((FastBufferWritable) bw);
		return bw.writeInto(this);
	}

	public int writeFromFast(final FastBufferWritable bb) {

		final int nWrite = bb.size();
		if (nWrite <= 0)
			return 0;

		if (count + nWrite > data.length) {
			grow(nWrite);
		}

		// The direct fast write only happens when the bytes fit before the array end; otherwise
		// the writable copies itself through the wrapping write methods.
		if (data.length - tail >= nWrite) {
			// We can write in one part
			final int nWritten = bb.writeInto(data, tail);
			advanceWrite(nWritten);
			return nWritten;
		}
		// would wrap around the end of the array
		return bb.writeInto(this);
	}

	/**
	 * Read from {@code input} into this buffer.
	 *
	 * @param input     stream to read from
	 * @param toRead    maximum number of bytes to read from {@code input}
	 * @param blocking  {@code true} to keep reading when the stream reports no
	 *                  available bytes
	 * @return number of bytes read
	 * @throws IOException failure in the underlying input
	 */
	public int readFromStream(final InputStream input, int toRead, boolean blocking) throws IOException {
		int nRead = 0;

		boolean allowZeroRead = true;
		while (toRead > 0) {
			int toReadTotal;

			// The available() count steers the reads. A 0 result only ends the loop when reading
			// is not blocking.
			int nReadable = input.available();
			if (nReadable == 0) {
				// nothing available on the stream
				if (!blocking) {
					return nRead;
				}
				// In blocking mode with nothing available, the free space is used as the block
				// size.
				toReadTotal = (data.length - count);
				if (toReadTotal == 0) {
					// buffer is full: read a single byte first
					if (allowZeroRead) {
						final int c = input.read();
						if (c < 0) {
							// end of stream
							return nRead;
						}
						writeByte(c);
						toRead--;
						nRead++;
					}
					toReadTotal = 4096;
				}
				allowZeroRead = false;
			} else {
				toReadTotal = Math.max(nReadable, data.length - count);
			}

			// Each block is capped at 16777216 bytes and at the caller's remaining toRead.
			int readBlockSize = MathUtils.min3(toReadTotal, toRead, 16777216);
			if (count + readBlockSize > data.length) {
				grow(readBlockSize);
			}

			do {
				final int rawRead;

				// A single read never crosses the array end; the loop continues at index 0 after
				// advanceWrite wraps tail.
				if (tail + readBlockSize < data.length)
					// enough space for read, no wrapping for this round
					rawRead = input.read(data, tail, readBlockSize);
				else
					// just read till the end of the array
					rawRead = input.read(data, tail, data.length - tail);

				// At end of stream, the bytes read before it are kept and their count is returned.
				if (rawRead < 0) {
					return nRead;
				}
				advanceWrite(rawRead);

				toRead -= rawRead;
				readBlockSize -= rawRead;
				nRead += rawRead;
				nReadable -= rawRead;
			} while (readBlockSize > 0 && (blocking || nReadable > 0));
		}
		return nRead;
	}

	/**
	 * read and consume up to {@code maxRead} bytes into {@code output}.
	 *
	 * @param output    output array to write into
	 * @param outOffset offset in {@code output} to start writing at
	 * @param maxRead   maximum number of bytes to read
	 * @return number of bytes read, or -1 if this buffer is empty
	 */
	@Override
	public int read(final byte[] output, final int outOffset, final int maxRead) {
		// An empty buffer returns -1, as InputStream.read does; maxRead 0 on a non-empty buffer
		// returns 0.
		if (count == 0)
			return -1;
		if (maxRead == 0)
			return 0;
		int nWrite = Math.min(maxRead, count);

		final int oMax = Math.min(data.length - head, nWrite);
		System.arraycopy(data, head, output, outOffset, oMax);

		if (oMax != nWrite)
			System.arraycopy(data, 0, output, outOffset + oMax, nWrite - oMax);

		advanceRead(nWrite);
		return nWrite;
	}

	/**
	 * fill {@code output} array starting from {@code offset}, without consuming.
	 *
	 * @param output output array to fill
	 * @param offset offset in {@code output} to start writing at
	 * @return count of bytes written
	 */
	@Override
	public int readIntoOffset(byte[] output, int offset) {
		final int oMax = Math.min(data.length - head, count);

		System.arraycopy(data, head, output, offset, oMax);

		if (oMax != count)
			System.arraycopy(data, 0, output, offset + oMax, count - oMax);

		return count;
	}

	public void ensureCapacity(int c) {
		if (count + c > data.length)
			grow(c);
	}

	/**
	 * move the read position back by {@code byteCount} bytes.
	 *
	 * @param byteCount how far to go back
	 */
	private void rewind(int byteCount) {
		// The callers guarantee room for rewinding: seek and prependShort grow first, and reset
		// relies on the unread bytes still lying before head.
		head -= byteCount;
		if (head < 0)
			head += data.length;
		count += byteCount;
		offset -= byteCount;
	}

	/**
	 * add a string to this octobuffer<br>
	 * ASCII strings are written directly, others are encoded first.
	 *
	 * @param str string to add to this octobuffer
	 * @return number of bytes written
	 */
	public int writeString(String str) {
		// ASCII strings are written char by char without a temporary array.
		if (ByteStrings.isAscii(str))
			return writeAscii(str);
		return writeBytes(BaseCodec.stringToBytes(str));
	}

	/**
	 * Write each char of {@code str} as one byte.
	 *
	 * @param str ASCII string. Do not call with non-ASCII chars
	 */
	public int writeAscii(String str) {
		int nWrite = str.length();
		if (count + nWrite > data.length)
			grow(nWrite);

		int toWrite = Math.min(data.length - tail, nWrite);
		// 1st part
		for (int i = 0, ss = tail; i < toWrite; i++) {
			// The cast keeps only the low 8 bits of each char.
			final byte b = (byte) str.charAt(i);
			data[ss] = b;
			ss++;
		}

		if (toWrite != nWrite)
			// wrapped part at the start of the array
			for (int o = 0, i = toWrite; i < nWrite; o++, i++) {
				final byte b = (byte) str.charAt(i);
				data[o] = b;
			}

		advanceWrite(nWrite);
		return nWrite;
	}

	/**
	 * Add a byte into this OctoBuffer
	 *
	 * @param b byte to add to this OctoBuffer
	 * @return 1
	 */
	@Override
	public int writeByte(int b) {
		if (count + 1 > data.length)
			grow(1);

		data[tail] = (byte) b;
		advanceWrite(1);
		return 1;
	}

	/**
	 * Add a big-endian short into this OctoBuffer
	 *
	 * @param i short to add to this OctoBuffer
	 * @return number of bytes written
	 */
	public int writeShort(int i) {
		int n = 2;
		if (count + n > data.length)
			grow(n);

		writeShortAt(tail, tail + n - data.length, i);
		advanceWrite(n);
		return n;
	}

	/**
	 * Insert a big-endian short in front of the readable bytes.
	 */
	public int prependShort(int value) {
		int n = 2;
		if (count + n > data.length)
			grow(n);
		rewind(n);
		writeShortAt(head, head + n - data.length, value);
		return n;
	}

	public int writeShortAtOffset(long at, int value) {
		int n = 2;
		int i = indexForWrite(at, n);
		writeShortAt(i, i + n - data.length, value);
		return n;
	}

	/**
	 * Add a big-endian int into this OctoBuffer
	 *
	 * @param i to add to this OctoBuffer
	 * @return number of bytes written
	 */
	public int writeInt(int i) {
		int n = 4;
		if (count + n > data.length)
			grow(n);

		writeIntAt(tail, tail + n - data.length, i);
		advanceWrite(n);
		return n;
	}

	/**
	 * Add a big-endian long into this OctoBuffer
	 */
	public int writeLong(long i) {
		int n = 8;
		if (count + n > data.length)
			grow(n);

		writeLongAt(tail, tail + n - data.length, i);
		advanceWrite(n);
		return n;
	}

	/**
	 * zig-zag encode {@code l} and write it with {@link #writeVarLong}
	 */
	public long writeZigZagLong(long l) {
		return writeVarLong(BitUtil.zigZagEncode(l));
	}

	/**
	 * write a base-128 number, most significant group first. Every byte but the
	 * last has its high bit set.
	 *
	 * @param l unsigned long
	 * @return number of bytes written
	 */
	public int writeVarLong(long l) {
		final int n = varIntSize(l);

		if (count + n > data.length) {
			grow(n);
		}
		// Groups are written most significant first, e.g. 300 gives 0x82 0x2C. The shift
		// truncation in the cast is masked by the byte write.
		for (int i = n - 1; i > 0; i--) {
			// carry first
			writeByte((int) (l >>> (7 * i)) | 0x80);
		}
		// write rest (no carry)
		writeByte((int) (l & 0x7f));

		return n;
	}

	public int writeNewline() {
		return writeByte('\r') + writeByte('\n');
	}

	/**
	 * Add a 0-terminated string into this OctoBuffer
	 *
	 * @param s string to add
	 * @return number of bytes written
	 */
	public int writeCString(String s) {
		int n = writeString(s);
		n += writeByte(0);
		return n;
	}

	/**
	 * printable form of at most {@code toPeek} readable bytes, without consuming.
	 *
	 * @param toPeek number of bytes to look at
	 *
	 * @return {@code "{}"} if this buffer is empty
	 */
	public String peekString(int toPeek) {
		if (isEmpty())
			return "{}";

		final int nRead = Math.min(count, toPeek);

		final int oMax = Math.min(data.length - head, nRead);
		final String result = ByteStrings.toPrintable(data, head, oMax);
		if (oMax != nRead) {
			return result + ByteStrings.toPrintable(data, 0, nRead - oMax);
		} else {
			return result;
		}
	}

	/**
	 * decode all readable bytes without consuming them.
	 */
	public String peekAllString() {
		if (isEmpty())
			return "";
		final int nPeek = Math.min(data.length - head, count);
		// A wrapped region can only be decoded in two parts if index 0 does not start with a UTF-8
		// continuation byte (10xxxxxx); otherwise a contiguous copy is decoded.
		if (nPeek == count || (data[0] & 0xC0) != 0x80) {
			final String result = BaseCodec.decodeString(data, head, nPeek);
			if (nPeek != count) {
				return result + BaseCodec.decodeString(data, 0, count - nPeek);
			} else {
				return result;
			}
		} else {
			// the wrap point splits a multi-byte character: decode a contiguous copy
			final byte[] bytes = toByteArray();
			return BaseCodec.decodeString(bytes, 0, count);
		}
	}

	/**
	 * make the stream position {@code at} plus {@code growCount} bytes writable.
	 *
	 * @param growCount number of bytes to be written at {@code at}
	 * @return array index for {@code at}
	 */
	private int indexForWrite(long at, int growCount) {
		// A position before the read offset is re-exposed by seeking backwards.
		if (offset > at)
			seek(at);
		int i = (int) (at - offset);
		// The stream position is made to fit inside the array, growing it if the write would reach
		// past the end.
		if (i + growCount > data.length)
			grow(i + growCount - data.length);

		// Bytes written beyond the current end extend count. Writes inside the readable region do
		// not change it.
		advanceWrite((int) Math.max(0, at + growCount - (offset + count)));

		return index(head + i);
	}

	/**
	 * returns position in stream of next read.
	 */
	@Override
	public long offset() {
		return offset;
	}

	/**
	 * Returns the position in the stream at which the next write will occur.
	 */
	public long position() {
		return offset + count;
	}

	@Override
	public boolean isEmpty() {
		return count == 0;
	}

	@Override
	public boolean isDrained() {
		return isEmpty();
	}

	@Override
	public boolean isClosed() {
		return false;
	}

	/**
	 * Set all positions to 0.
	 */
	public void clear() {
		offset = mark = tail = head = count = 0;
	}

	public int capacity() {
		return data.length;
	}

	/**
	 * calculate how many bytes {@link #writeVarLong} needs for {@code l}.
	 *
	 * @param l long to determine the size of
	 * @return encoded size of {@code l}
	 */
	public static int varIntSize(final long l) {
		if (l == 0)
			return 1;
		// Number of 7-bit groups, e.g. 300 has 9 significant bits, so ceil(9/7) = 2 bytes.
		final int highestBit = BitUtil.highestBitIndex(l) + 1;
		final int n = MathUtils.ceilDiv(highestBit, 7);
		return n;
	}

	/**
	 * xor {@code bitCount} bytes starting at stream position {@code atOffset} with
	 * {@code contentBitMask}.
	 *
	 * @param contentBitMask value to xor with contents of the octobuffer
	 */
	public void xorAt(long atOffset, int bitCount, final int contentBitMask) {
		xorRange(absoluteIndex(atOffset, bitCount), bitCount, contentBitMask);
	}

	private void xorRange(int h1, int bitCount, int contentBitMask) {
		// A negative start index is treated as wrapped by adding the array length.
		if (h1 < 0) {
			h1 += data.length;
		}
		final int i = Math.min(data.length - h1, bitCount);

		for (int j = 0; j < i; j++) {
			data[h1 + j] ^= contentBitMask;
		}

		if (i == bitCount)
			return;

		for (int j = 0; j < bitCount - i; j++) {
			data[j] ^= contentBitMask;
		}
	}

	/**
	 * move the read position to stream position {@code offset}. Moving past the
	 * end empties the buffer; moving backwards re-exposes earlier bytes.
	 *
	 * @return whether the new position is not before the mark
	 */
	public boolean seek(long offset) {
		final long end = this.offset + count;

		// Seeking past the end drops all bytes and jumps offset there, so the buffer is empty.
		if (end < offset) {
			clear();
			this.offset = offset;
			return true;
		} else if (this.offset <= offset) {
			advanceRead((int) (offset - this.offset));
			return true;
		} else {
			final int neededBackwardSeek = (int) (this.offset - offset);

			if (count + neededBackwardSeek > data.length) {
				grow(neededBackwardSeek);
			}

			rewind(neededBackwardSeek);
			// After a backward seek, the result reports whether the mark is still at or before the
			// new read position.
			return mark <= this.offset;
		}

	}

	/**
	 * Advances the read position by up to {@code maxDiscard} bytes
	 *
	 * @param maxDiscard maximum number of bytes to discard
	 * @return number of bytes skipped
	 */
	@Override
	public long skip(final long maxDiscard) {
		if (maxDiscard < 0)
			Assertions.check(false, "Cannot skip negative length: " + maxDiscard);
		// Skips at most the readable count; the int cast is safe because count bounds the value.
		final int toSkip = (int) Math.min(maxDiscard, count);
		advanceRead(toSkip);
		return toSkip;
	}

	/**
	 * return number of bytes until the {@code needle} byte shows up
	 *
	 * @param needle The sought after byte
	 * @param from   readable index to start searching at
	 * @return number of bytes until {@code needle} shows up, and -1 for nothing
	 */
	public int indexOf(final byte needle, int from) {
		if (from >= count)
			return -1;

		if (from < 0)
			from = 0;
		// The result is counted from head. A start in the wrapped part scans only up to tail.
		int n = head + from;
		if (n >= data.length) {
			// start lies in the wrapped part at the beginning of the array
			n -= data.length;
			for (; n < tail; n++, from++) {
				if (data[n] == needle) {
					return from;
				}
			}
			return -1;
		}

		final int lastScanTailByte = Math.min(data.length, head + count);

		for (; n < lastScanTailByte; n++, from++) {
			if (data[n] == needle) {
				return from;
			}
		}

		// If the readable bytes did not reach the array end, there is no wrapped part left to
		// scan.
		if (lastScanTailByte != data.length) {
			return -1;
		}

		// wrapped part
		for (int i = 0; i < tail; i++, from++) {
			if (data[i] == needle) {
				return from;
			}
		}

		return -1;

	}

	@Override
	public int indexOfArray(byte[] subArray, int from) {
		if (from >= count)
			return -1;

		final int offset = from < 0 ? 0 : from;

		// An empty pattern matches at the clamped start position.
		if (subArray.length == 0)
			return offset;

		if (subArray.length > count - offset)
			return -1;

		int oMax = count - subArray.length + 1;

		for (int i = offset; i < oMax; i++) {
			int index = head + i;
			int j;

			for (j = 0; j < subArray.length; j++, index++) {
				// The index wraps byte by byte, so matches that cross the array end are found.
				if (index >= data.length) {
					index -= data.length;
				}
				if (subArray[j] != data[index])
					break;
			}

			if (j == subArray.length) {
				return i;
			}
		}

		return -1;

	}

	@Override
	public boolean isSplit() {
		return head + count > data.length;
	}

	/**
	 * @return the array index of {@link #tail}
	 */
	@Override
	public int tailIndex() {
		return tail;
	}

	/**
	 * @return the array index of {@link #head}
	 */
	@Override
	public int headIndex() {
		return head;
	}

	/**
	 * equal to another {@link ByteSource2} with the same offset and readable bytes.
	 */
	@Override
	public boolean equals(final Object o) {
		return equalsContents(o, true);
	}

	private boolean equalsContents(final Object o, boolean caresOffset) {
		if (o == null)
			return false;

		if (this == o) {
			return true;
		}

		if (!(o instanceof ByteSource2)) {
			return false;
		}

		final ByteSource2 oc = (ByteSource2) o;

		if (count != oc.readableBytes()) {
			// lengths differ
			return false;
		}

		// equals takes the stream offset into account, so equal bytes at different positions are
		// not equal.
		if (caresOffset && offset != oc.offset())
			return false;

		int i = this.head;

		int j = oc.headIndex();

		final byte[] otherData = oc.backingArray();

		// Both buffers are walked in ring order; each may wrap at its own array length.
		for (int remain = count; remain > 0; remain--) {
			if (data[i] != otherData[j])
				return false;

			j++;
			if (j >= otherData.length) {
				j -= otherData.length;
			}
			i++;
			if (i >= data.length)
				i -= data.length;
		}

		return true;
	}

	/**
	 * hash of the readable bytes
	 */
	@Override
	public int hashCode() {
		if (head + count <= data.length) {
			// contiguous
			return HashUtil.hash(data, head, count, 4242);
		} else {
			// wrapped: hash both parts in order
			final int l = data.length - head;
			int placeHash = HashUtil.hash(data, head, l, 4242);

			// Hashing the wrapped part chains from the first part's hash, so the result follows
			// the byte order and not the array layout.
			placeHash = HashUtil.hash(this.data, 0, count - l, placeHash);

			return placeHash;
		}
	}

	@Override
	public String toString() {
		return peekString(8192);
	}

	/**
	 * move the read position back to the {@link #mark()}.
	 */
	@Override
	public void reset() {
		// Rewinds by the distance from the mark to the current read position.
		rewind((int) (offset - mark));
	}

	/*
	 * INDEX STUFF ##########################################################
	 *
	 * idx2 is the number of bytes that run past the end of the array (0 or less
	 * if none).
	 */

	private final void writeShortAt(final int relTail, final int idx2, final int value) {
		byte[] tempData = this.data;
		if (idx2 <= 0) {
			tempData[relTail] = (byte) (value >>> 8);
			tempData[relTail + 1] = (byte) value;
		} else {
			tempData[relTail] = (byte) (value >>> 8);
			// In the wrapped case the low byte goes to index 0.
			tempData[0] = (byte) value;
		}
	}

	private final int readShortAt(final int relTail, final int idx2) {
		byte[] data2 = this.data;
		if (idx2 <= 0) {
			return data2[relTail] << 8 | data2[relTail + 1] & 0xff;
		} else {
			return data2[relTail] << 8 | data2[0] & 0xff;
		}

	}

	/**
	 * big-endian short at readable index {@code index}, without consuming
	 */
	public short getShort(int index) {
		int idx = index + head;
		byte[] tempData = data;
		if (idx >= tempData.length)
			idx -= tempData.length;
		int idx2 = idx + 2 - tempData.length;

		return (short) readShortAt(idx, idx2);
	}

	private final int readMediumAt(final int relTail, final int idx2) {
		final int r;
		if (idx2 <= 0) {
			// not wrapped
			r = data[relTail] << 16 | (data[relTail + 1] & 0xFF) << 8 | data[relTail + 2] & 0xFF;
		} else if (idx2 == 1) {
			// last byte wrapped
			r = (data[relTail] << 16) | ((data[relTail + 1] & 0xFF) << 8) | (data[0] & 0xFF);
		} else {
			// last 2 bytes wrapped
			r = (data[relTail] << 16) | ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
		}
		return r;
	}

	/**
	 * big-endian int at readable index {@code index}, without consuming
	 */
	@Override
	public int getInt(int index) {
		int idx = index + head;

		byte[] tempData = data;
		if (idx >= tempData.length)
			idx -= tempData.length;
		int idx2 = idx + 4 - tempData.length;

		return readIntAt(idx, idx2);
	}

	private final void writeIntAt(final int relTail, final int idx2, final int value) {
		byte[] tempData = this.data;
		if (idx2 <= 0) {
			tempData[relTail] = (byte) (value >>> 24);
			tempData[relTail + 1] = (byte) (value >>> 16);
			tempData[relTail + 2] = (byte) (value >>> 8);
			tempData[relTail + 3] = (byte) value;
		} else if (idx2 == 1) {
			tempData[relTail] = (byte) (value >>> 24);
			tempData[relTail + 1] = (byte) (value >>> 16);
			tempData[relTail + 2] = (byte) (value >>> 8);
			tempData[0] = (byte) value;
		} else if (idx2 == 2) {
			tempData[relTail] = (byte) (value >>> 24);
			tempData[relTail + 1] = (byte) (value >>> 16);
			tempData[0] = (byte) (value >>> 8);
			tempData[1] = (byte) value;
		} else {
			tempData[relTail] = (byte) (value >>> 24);
			tempData[0] = (byte) (value >>> 16);
			tempData[1] = (byte) (value >>> 8);
			tempData[2] = (byte) value;
		}
	}

	private final void writeLongAt(final int relTail, final int idx2, final long value) {
		if (idx2 <= 0) {
			byte[] tempData = this.data;
			tempData[relTail] = (byte) (int) (value >>> 56);
			tempData[relTail + 1] = (byte) (int) (value >>> 48);
			tempData[relTail + 2] = (byte) (int) (value >>> 40);
			tempData[relTail + 3] = (byte) (int) (value >>> 32);
			tempData[relTail + 4] = (byte) (int) (value >>> 24);
			tempData[relTail + 5] = (byte) (int) (value >>> 16);
			tempData[relTail + 6] = (byte) (int) (value >>> 8);
			tempData[relTail + 7] = (byte) (int) value;
		} else if (idx2 <= 3) {
			// only the low int wraps
			writeIntAt(relTail, 0, (int) (value >>> 32));
			writeIntAt(relTail + 4, idx2, (int) value);
		} else {
			// the high int wraps, the low int lies at the start of the array
			final int highWrap = idx2 - 4;
			writeIntAt(relTail, highWrap, (int) (value >>> 32));
			writeIntAt(highWrap, 0, (int) value);
		}
	}

	private final int readIntAt(final int relTail, final int idx2) {
		byte[] tempData = data;

		final int base8b;
		if (idx2 <= 0) {
			// not wrapped
			base8b = (tempData[relTail] << 24)//
					| ((tempData[relTail + 1] & 0xFF) << 16)//
					| ((tempData[relTail + 2] & 0xFF) << 8)//
					| (tempData[relTail + 3] & 0xFF);
		} else if (idx2 == 1) {
			// last byte wrapped
			base8b = (tempData[relTail] << 24)//
					| ((tempData[relTail + 1] & 0xFF) << 16)//
					| ((tempData[relTail + 2] & 0xFF) << 8)//
					| (tempData[0] & 0xFF);
		} else if (idx2 == 2) {
			// last 2 bytes wrapped
			base8b = (tempData[relTail] << 24)//
					| ((tempData[relTail + 1] & 0xFF) << 16)//
					| ((tempData[0] & 0xFF) << 8)//
					| (tempData[1] & 0xFF);
		} else {
			// last 3 bytes wrapped
			base8b = (tempData[relTail] << 24)//
					| ((tempData[0] & 0xFF) << 16)//
					| ((tempData[1] & 0xFF) << 8)//
					| (tempData[2] & 0xFF);
		}
		return base8b;
	}

	/**
	 * array index of stream position {@code l}, which must be followed by at least
	 * {@code bitCount} readable bytes.
	 */
	private int absoluteIndex(long l, int bitCount) {
		final int r;
		// The whole range must lie within the readable bytes, otherwise an OctoSeekException is
		// thrown.
		if (this.offset <= l //
				&& this.count + this.offset >= l + bitCount) {
			r = head + (int) (l - this.offset);
			if (r >= data.length) {
				return r - data.length;
			}
		} else {
			throw new OctoSeekException(l, bitCount, this.offset, this.offset + this.count);
		}
		return r;
	}

	private void advanceWrite(int nWritten) {
		tail += nWritten;
		// A single subtraction is enough because writes never exceed the free space, so tail stays
		// below the array length.
		if (tail >= data.length) {
			tail -= data.length;
		}
		count += nWritten;
	}

	/**
	 * drop first {@code c} bytes from the buffer.
	 *
	 * no copying happens.
	 *
	 * @param c number of bytes to drop
	 */
	private void advanceRead(final int c) {
		head += c;
		// The callers never consume more than count, so one wrap is enough.
		if (head >= data.length)
			head -= data.length;
		count -= c;
		offset += c;
	}

	/**
	 * remember the current read position for {@link #reset()}
	 */
	@Override
	public void mark() {
		mark = offset;
	}
}
