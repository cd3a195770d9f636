package prirono;

import prirono.util.AbstractAppendable;
import prirono.util.AbstractTextAppender;

public final class TaggedValue extends AbstractAppendable implements Result, ResultHolder {

	private final int code;
	public final	Object value;
	final	Object tag;
	final	String suffix;

	/* The last character of the suffix selects whether the text of o, o itself or its class is kept as tag. */
	public TaggedValue(Shutdownable o, String suffix) {
		this.code = o.getErrorCode();
		this.value = o.getResult();

		// check the suffix and construct the tag
		if (suffix==null || suffix.length()==0) {
			tag = "";
			suffix = "\uEE11";
		} else {
			switch (suffix.charAt(suffix.length()-1)) {
				case '\uEECC':
					tag = o.getClass();
					break;
				case '\uEE11':
					tag = o.toString();
					break;
				case '\uEE55':
					tag = o;
					break;
				// For any other last character the tag is null and appendMessage writes the whole
				// suffix.
				default:
					tag = null;
			}
		}
		this.suffix = suffix;
	}


	@Override
	public void appendMessage(AbstractTextAppender destination) {
		String msg = this.suffix;
		// The last character is the marker and is never written; the text before it comes first,
		// then the tag.
		int suffixStart = msg.length() - 1;
		switch (msg.charAt(suffixStart)) {
			case '\uEE11':
			case '\uEE55':
				destination.appendRange(msg, 0, suffixStart);
				destination.appendObject(tag);
				break;
			case '\uEECC':
				destination.appendRange(msg, 0, suffixStart);
				Class clazz = (Class)tag;
				String className = clazz.getCanonicalName();
				// getCanonicalName is null for local and anonymous classes, so the binary name is
				// used then.
				if (className==null) className = clazz.getName();
				destination.appendString(className);
				break;
			default:
				destination.appendString(msg);
		}

	}

	// appends the message in brackets followed by the value
	@Override
	public AbstractTextAppender appendTo(AbstractTextAppender destination) {
		destination.appendChar('[');
		this.appendMessage(destination);
		destination.appendChar(']');
		return destination.appendObject(value);
	}

	@Override
	public int getCode() {
		return this.code;
	}

	@Override
	public Object getValue() {
		return this.value;
	}

	@Override
	public Object getDetail() {
		return this;
	}


}
