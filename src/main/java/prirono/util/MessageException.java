/*
 * Exception whose message can be prefixed with a source location. getMessage returns the prefix
 * plus the detail, while toString returns the prefix plus the cause's text when a cause is set.
 * The context can be given at construction or later, where setSource overwrites it and
 * setSourceIfAbsent only fills a missing one. The class keeps its own cause field, which initCause
 * replaces.
 */
package prirono.util;

import prirono.util.xml.XmlAttributes;

public class MessageException extends Exception {

	private final String detail;

	@Override
	public final String toString() {
		return prefix() + (cause != null ? cause.toString() : detail);
	}

	private String prefix() {
		// A location of up to 100 characters stays on the same line as the message; a longer one
		// is followed by a newline.
		if (context == null) {
			return "";
		} else if (context.length() <= 100) {
			return context + ": ";
		} else {
			return context + ":\n";
		}
	}

	private String context = null;

	public MessageException(String message) {
		super(message);
		this.detail = message;
	}

	public MessageException(CharReader location, String message) {
		// A null location leaves the context null, so no prefix is printed.
		this(location != null ? location.getLocation() : null, message);
	}

	public MessageException(String context, String message) {
		super(message);
		this.context = context;
		this.detail = message;
	}

	public MessageException(XmlAttributes attrs, String name, String message) {
		this(attrs.getLocation(name), message);
	}

	public final MessageException setSource(CharReader location) {
		if (location != null)
			context = location.getLocation();
		return this;
	}

	public final MessageException setSourceIfAbsent(CharReader location) {
		if (context == null && location != null)
			context = location.getLocation();
		return this;
	}

	@Override
	public final String getMessage() {
		return prefix() + detail;
	}

	private Throwable cause = null;

	@Override
	public final Throwable getCause() {
		return cause;
	}

	/**
	 * Unlike the base class's initCause, this accepts repeated calls and simply replaces the
	 * stored cause.
	 */
	@Override
	public final Throwable initCause(Throwable cause) {
		this.cause = cause;
		return this;
	}

}
