package prirono;

import prirono.jvmstats.util.HashMap;
import prirono.jvmstats.util.IMapIterator;

public abstract class HttpHeader {
	protected prirono.util.ByteSource2 body = null;
	protected final HashMap headers;
	protected final HashMap pragmas;

	protected HttpHeader() {
		this.headers = new HashMap(7);
		this.pragmas = new HashMap(7);
	}

	public final void writeTo(final prirono.util.OctoBuffer sink) {
		sink.ensureCapacity(120+this.pragmas.size() * 20 +this.headers.size() * 30+ this.bodySize());

		this.appendTo(new prirono.util.BufferTextAppender(sink));

		// A chunked body goes out as one chunk with its hex length, then the zero-length chunk and
		// a blank line ending the message, which a chunked message without a body sends as well.
		if (this.isChunked()) {if (this.body != null && !this.body.isEmpty()) {sink.writeString(Integer.toHexString(this.body.length()));
        // For a 26-byte body, the chunk header is "1a", because the length is written in
        // hexadecimal.
        sink.writeNewline();
				sink.writeBytes( this.body);
				sink.writeNewline();}
				sink.writeString("0");
				sink.writeNewline();
				sink.writeNewline();
			} else if (this.body != null && !this.body.isEmpty()) {
				sink.writeBytes( this.body);
			}
	}

	protected abstract void writeBody(final prirono.util.AbstractTextAppender sink);

	@Override
	public final String toString() {
		final prirono.util.CharArrayBuilder result = new prirono.util.CharArrayBuilder(120+this.pragmas.size() * 20 +this.headers.size() * 30);
		this.appendTo(result);
		if (this.bodySize()>0) {result.appendString("+ Data: " + this.bodySize() + " bytes.");}
		return result.toString();
	}

	protected final String contentLengthHeader() {
		// A chunked message never gets a Content-Length line, since the chunks carry the length.
		if (this.isChunked()) {return "";}
		String res = this.get(HeaderName.CONTENT_LENGTH);
		// Without a stored value, the length comes from the body, if there is one.
		if (res == null && this.body != null) {
			res = "" + this.body.length();
			res = "Content-Length: " + res + "\r\n";
			return res;
		}
		if (res == null) {return "";}
		long lengthVal = -1L;
		try {
			// A value that cannot be parsed leaves lengthVal at -1, so "abc" and "-5" both produce
			// no line, while "12" gives "Content-Length: 12".
			lengthVal = Long.parseLong(res);
		} catch (final NumberFormatException ex) {
			Logger.log("Content-Length could not parse '" + res + "', setting it to -1", 12, "HttpHeader");
		}
		if (lengthVal < 0L) {
			Logger.log("Content-Length is < 0, setting it to nothing.", 15, "HttpHeader");
			return "";
		}
		res = "Content-Length: " + res + "\r\n";
		return res;
	}

	public final void appendTo(final prirono.util.AbstractTextAppender sink) {
		// The writeBody output comes before every header line.
		this.writeBody(sink);
		final IMapIterator iter = this.headers.mapIterator();
		while (iter.hasNext()) {
			final HeaderName key = (HeaderName) iter.key();
			// The Content-Length line is rebuilt by contentLengthHeader instead of copying the
			// stored text, so an unusable value is dropped.
			if (HeaderName.CONTENT_LENGTH.matches(key)) {sink.appendString(this.contentLengthHeader());
			} else if (HeaderName.SET_COOKIE.matches(key)) {
				final String val = (String)iter.value();
        // The cookie goes out on one Set-Cookie line together with its attributes.
        sink.appendString(key.name).appendString(": ").appendString(val).appendString("\r\n");
			} else {
				final String val2 = (String)iter.value();
        sink.appendString(key.name).appendString(": ").appendString(val2).appendString("\r\n");
			}
		}
 
		final IMapIterator prag = this.pragmas.mapIterator();
		while (prag.hasNext()) {
			final String key2 = (String) prag.key();
			final String val = (String) prag.value();
			if (val != null) {
				sink.appendString("Pragma: ").appendString(key2).appendChar('=') .appendString(val).appendString("\r\n");
			} else {
				sink.appendString("Pragma: ").appendString(key2).appendString("\r\n");
			}
		}
		sink.appendString("\r\n");
	}

 
	public final prirono.util.OctoBuffer toStream() {
		final prirono.util.OctoBuffer sink = new prirono.util.OctoBuffer(120+this.pragmas.size() * 20 +this.headers.size() * 30+ this.bodySize());
		this.writeTo(sink);
		return sink;
	}

	public final String pragmaString() {
		final prirono.util.CharArrayBuilder res = new  prirono.util.CharArrayBuilder(this.pragmas.size() * 15);
		final IMapIterator iter = this.pragmas.mapIterator();
		while (iter.hasNext()) {
			final String key = (String) iter.key();
			final String val = (String) iter.value();
			if (val != null) {
				res.appendString(key).appendChar('=').appendString( val);
			} else {
				res.appendString(key);
			}
			// The separator is added only while more entries follow, so the list has no trailing
			// comma.
			if (iter.hasNext()) {
				res.appendString(", ");
			}
		}
		return res.toString();
	}

	public final boolean isChunked() {
		final String value = this.get(HeaderName.TRANSFER_ENCODING);
		return value != null && value.equalsIgnoreCase("chunked");
	}

	public final String get(final HeaderName key) {
		if (key.matches(HeaderName.PRAGMA)) {
			return this.pragmaString();
		}
		return (String) this.headers.get(key);
	}

	public final int bodySize() {
		if (this.body == null) {
			return 0;
		}
		return this.body.length();
	}
}
