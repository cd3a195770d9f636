package prirono.util;

import java.io.UnsupportedEncodingException;

/**
 * Detects UTF-8, UTF-16(LE/BE) and UTF-32(LE/BE) input by checking for a leading byte-order mark
 * or leading zero bytes, then hands all decoding over to a matching delegate.
 * A byte-order mark that has been recognised is skipped.
 */
public class AutoDetectReader extends CharReaderBase {

	/**
	 * We're still trying to work out what encoding the incoming byte stream is in.
	 */
	private final static byte AD_DETECT = 0;
	/**
	 * In AD_DETECTED a later zero byte is taken to mean UTF-16 LE, since an ASCII byte followed by
	 * zero matches that order.
	 */
	private final static byte AD_DETECTED = 1; //only ASCII seen so far, no delegate yet
	private final static byte AD_UTF16 = 3;
	private final static byte AD_UTF32 = 4;

	byte detectionState;
	/**
	 * If this is non-null we're delegating all calls to it.
	 */
	private CharSource delegate;

	public AutoDetectReader(ByteSource z) {
		super(z);
		this.detectionState = AutoDetectReader.AD_DETECT;
	}

	protected AutoDetectReader(AutoDetectReader z)
	{
		super(z.input);
		this.detectionState = z.detectionState;
		this.delegate = z.delegate;
	}

	AutoDetectReader(byte detectionState, ByteSource z) {
		super(z);
		this.detectionState = detectionState;
	}

	@Override
	public final boolean isResettable() {
		// Before a delegate is chosen nothing has been decoded, so the reader counts as
		// resettable.
		return (null == delegate) ? true : delegate.isResettable();
	}

	/**
	 * Switches to the given delegate. If the first char is a byte-order mark it is skipped
	 * and the delegate's next char is returned instead.
	 */
	private char readWithDelegate(char initChar, CharSource delegate) throws MessageException {
		// change to use new decoder
		switchTo(delegate);
		// A leading U+FEFF is a byte-order mark and is dropped, so the caller gets the first real
		// character.
		if (initChar == '\uFEFF')
			return delegate.readChar();
		else
			return initChar;
	}

	private char readUtf16LeChar() throws MessageException {
		Utf16LeReader delegate = new Utf16LeReader(input);
		char firstChar = delegate.readChar();
		// FF FE followed by 00 00 decodes as a zero char here, which marks the UTF-32 LE
		// byte-order mark instead.
		if (firstChar != 0) {
			switchTo(delegate);
			return firstChar;
		} else {
			// A zero char after FF FE means the UTF-32 LE byte-order mark.
			return readWithDelegate('\uFEFF', new Utf32LeReader(input));
		}
	}

	/**
	 * This is the low-level method that gives out chars. Until a delegate has been chosen
	 * it inspects the leading bytes to pick one.
	 * @throws MessageException 
	 */
	@Override
	public final char readChar() throws MessageException {
		if (null != delegate) {
			// The hook also runs before every delegated read, not only on a switch.
			onDelegateChanged(delegate);
			return delegate.readChar();

		} else {
			// Returns -1 at end of stream, which does not match any of the detection cases.
			int b1 = input.read();
			switch (detectionState) {

				case AD_DETECT : {

					if (0 == b1) {
						// Zero byte first: UTF-16 BE, or UTF-32 BE if the next byte is zero too.
						final int lo = (int) readByte();
						// 00 00 starts UTF-32 BE; the next two bytes form the first char, e.g. 00
						// 00 00 41 gives 'A'.
						if (0 == lo) {
							return readWithDelegate((char) ((((int) readByte()) << 8) + readByte()), new Utf32BeReader(input));
						}
						return readWithDelegate((char) lo, new Utf16BeReader(input));

					} else if (b1 < 128) {
						// Looks like ASCII to me boss.
						detectionState = AutoDetectReader.AD_DETECTED;
						return (char) b1;

						// At this point it's a token with high bit set. Not ASCII,
					} else if (0xFE == b1) {
						// FE FF: UTF-16 BE byte-order mark
						int hi = (int) readByte();
						if (hi == 0xFF) {
							return readWithDelegate('\uFEFF', new Utf16BeReader(input));
						} else {
							// FE without FF after it is rejected; it is not handled as UTF-8.
							throw new MessageException("Unrecognized byte-order mark");
						}

					} else if (0xFF == b1) {
						// FF FE: UTF-16 LE or UTF-32 LE byte-order mark
						int hi = (int) readByte();
						if (hi == 0xFE) {
							return readUtf16LeChar();
						} else {
							throw new MessageException("Unrecognized byte-order mark");
						}

					} else {
						// At this point, if it were utf-16 or -32, we'd have detected it due to the zeroes.
						// So either UTF-8 or ANSI or ASCII.
						Utf8Reader uu = new Utf8Reader(input, false);
						// Any other byte with the high bit set is decoded as UTF-8; the false flag
						// differs from the true used once ASCII has been seen.
						return readWithDelegate(uu.decode(b1), uu);
					}
				} // case AD_DETECT;

				case AD_DETECTED : {
					if (0 == b1) {
						return readUtf16LeChar();

					} else {
						Utf8Reader uu = new Utf8Reader(input, true);
						switchTo(uu);
						if (b1 < 128) {
							// Looks like ASCII to me boss.
							return (char) b1;
						} else {
							return uu.decode(b1);
						}
					}
				}

				case AD_UTF16 : {
					if (0 == b1) {
						return readWithDelegate((char) readByte(), new Utf16BeReader(input));
					} else {
						int hi = (int) b1;
						hi |= ((int) readByte()) << 8;

						// The low byte comes first; a value of 256 or more other than FEFF is
						// accepted only as the swapped mark FFFE, which means big-endian.
						if (hi >= 256 && hi != 0xfeff) {
							if (hi != 0xfffe) {
								throw new MessageException("Cannot detect UTF-16 byte order");
							}
							return readWithDelegate('\uFEFF', new Utf16BeReader(input));
						}
						return readWithDelegate((char) hi, new Utf16LeReader(input));
					}
				}

				case AD_UTF32 : {
					// The two low bytes being zero means big-endian, and the next two bytes are
					// the char.
					int lo = b1 | ((int) readByte()) << 8;
					if (lo == 0) {
						return readWithDelegate((char) (readByte() << 8 | readByte()), new Utf32BeReader(input));
					}
					// For little-endian the two high bytes must both be zero, so only chars up to
					// FFFF are accepted.
					if (readByte() != 0 || readByte() != 0) {
						throw new MessageException("Cannot detect UTF-32 byte order");
					}
					return readWithDelegate((char) lo, new Utf32LeReader(input));
				}
				default : {
					throw new RuntimeException("Stange autodetector state " + detectionState);
				}
			}

		}
	}

	/**
	 * Called whenever the {@link prirono.util.AutoDetectReader#delegate} changes, and before
	 * each read that is passed on to it.
	 *
	 * @param source
	 * 		The new source to be used for all calls to
	 * 		{@link #readChar()} or {@link #withCharset(java.lang.String)}
	 */
	protected void onDelegateChanged(CharSource source) {
	}

	@Override
	final CharSource switchTo(CharSource source) {
		if (source != null) {
			// Assigns the delegate and runs the hook on it in one step; a null source leaves the
			// current delegate unchanged.
			onDelegateChanged(delegate = super.switchTo(source));
		}
		return delegate;
	}

	/**
	 * Switches to the named charset; returns null if that is not possible.
	 */
	@Override
	public final CharSource withCharset(String charSet) throws UnsupportedEncodingException {
		if (null != delegate) {
			return switchTo(delegate.withCharset(charSet));
		} else {
			CharSource detected = forCharset(charSet, input);
			// A charset that maps to another detector only passes on its state, and only while
			// nothing has been read yet.
			if (detected instanceof AutoDetectReader) {
				// Another detector: take over its state if we are still detecting.
				if (detectionState == AutoDetectReader.AD_DETECT) {

					detectionState = ((AutoDetectReader)detected).detectionState;
					return this;
				} else {
					return null;
				}
			} else if (null != detected) {
				return switchTo(detected);
			} else
				return null;
		}
	}
}
