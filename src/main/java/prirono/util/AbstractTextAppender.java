/*
 * Base class for text sinks in which subclasses supply appendChar and appendText, and every other
 * append method reduces to those two by first converting numbers, ranges and objects to strings,
 * returning this for chaining. ensureCapacity is a no-op hook that buffering subclasses can
 * override to grow before bulk appends.
 */
package prirono.util;

public abstract class AbstractTextAppender{//"Implementation" for appendTo() calls.

  public          AbstractTextAppender appendCodePoint(int codePoint)                          {
    // Code points up to 0xFFFF fit in one char; larger ones are handed over as text built by
    // CodePoints.asString.
    if (codePoint <= 0xFFFF) appendChar((char) codePoint);
    else                     appendText(CodePoints.asString(codePoint));
    return this;
  }
  public abstract AbstractTextAppender appendChar(char chr)                                    ;
  public          AbstractTextAppender appendRepeated(char ch, int times)                      {
    // Lets a buffering subclass grow once for all repetitions instead of once per char.
    ensureCapacity(times);
    for (int i = 0; i < times; ++i) appendChar(ch);
    return this;
  }
  public          AbstractTextAppender appendString(String text)                               {return appendText(text == null ? "(null)" : text);}
  public          AbstractTextAppender appendObject(Object value)                              {
    if (value instanceof TextAppendable) return append((TextAppendable) value);
    return appendText(String.valueOf(value));
  }
  public          AbstractTextAppender appendChars(char[] chars, int offset, int length)       {return appendText(new String(chars, offset, length));}
  public          AbstractTextAppender appendRange(String text, int start, int end)            {return appendText(text.substring(start, end));}
  public          AbstractTextAppender appendInt(int i)                                        {return appendText(String.valueOf(i));}
  public          AbstractTextAppender appendLong(long l)                                      {
    // The long is narrowed and compared back; if it survives the round trip (e.g. 42L), the int
    // path is used, which subclasses may override.
    final int i = (int) l;
    if (l == i) return appendInt(i);
    return appendText(String.valueOf(l));
  }
  public final    AbstractTextAppender append(TextAppendable obj)                              {
    if (obj == null) return appendText("(null)");
    obj.appendTo(this);
    return this;
  }
  protected abstract AbstractTextAppender appendText(String str)                               ;
  protected                      void  ensureCapacity(int extra)                               {}

}
