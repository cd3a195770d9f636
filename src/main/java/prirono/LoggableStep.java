/*
 * Log chain entry marking one step: it keeps a label and a step value of its own while passing the
 * chain value to LogChainBase. withValue copies the label and step value into a new entry,
 * describeTo renders the step, and describeWithEnd and toString render only the chain value.
 */
package prirono;

import prirono.util.AbstractTextAppender;
import prirono.util.CharArrayBuilder;
import prirono.util.TextAppendable;

/**
 * Simple line showing the progress of execution
 */
public final class LoggableStep extends LogChainBase implements StepMarker, TextAppendable {

	final String label;
	
	final Object value;
	
	LoggableStep(String label, Object stepValue, Object chainValue) {
		super(chainValue, null);
		this.label = label;
		value = stepValue;
	}
	
	@Override
	public Object getOrigin() {
		return STOP;
	}
	
	@Override
	public LogChainBase withValue(Object value) {
		// Only the chain value changes; label and step value carry over.
		return new LoggableStep(label, this.value, value);
	}
	
	@Override
	public void describeTo(AbstractTextAppender sb) {
		sb.appendString("..");
		{
			String l = label;
			if (l != null) {
				sb.appendString(l);
			}
		}
		{
			Object data = value;
			// Classes print by name and the STOP marker as "(just stop)", so neither depends on
			// toString.
			if (data instanceof Class) {
				sb.appendString(((Class)data).getName());
			} else if (data == STOP) {
				sb.appendString("(just stop)");
			} else if (data == null) {
				sb.appendString("(null)");
			} else {
				sb.appendObject(data);
			}
		}
	}

	@Override
	public String toString() {
		CharArrayBuilder sb = new CharArrayBuilder();
		describeWithEnd(sb);
		return sb.toString();
	}
	
	@Override
	public AbstractTextAppender describeWithEnd(AbstractTextAppender sb) {
		// Shows the chain value, not the label or step value that describeTo prints.
		return sb.appendString("[..]").appendObject(getChainValue());
	}
}
