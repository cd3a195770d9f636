package prirono.util;

import java.util.NoSuchElementException;

/**<pre>
*  Similar to a StringBuilder, but with added convenience methods and in-place
*  modifying methods.
*  As with all builder-like concepts, this one is NOT thread safe!
*/
public final class CharArrayBuilder extends AbstractTextAppender implements TextAppendable {

  private char[] chars;
  private int    count;

  /** Appends the code point, as a surrogate pair if outside the BMP. */
  public CharArrayBuilder appendCodePointChars(int codePt)                 {
    //Note: most frequent case first
    int low = codePt - 0x10000; if (low < 0) return pushChar((char) low);
                                     // High surrogate holds the upper ten bits of codePt -
                                     // 0x10000, the low surrogate the lower ten.
                                     pushChar((char)(0xd800 + (low >> 10)));
    return pushChar((char)(0xdc00 + (low&0x03ff)));
  }
  @Override public AbstractTextAppender appendCodePoint(int codePt ) {return appendCodePointChars(codePt);}
  @Override public AbstractTextAppender  appendChar(char ch       ) {return pushChar(ch);            }
  @Override public AbstractTextAppender  appendInt(int i          ) {return appendDecimal(i);         }
  @Override public AbstractTextAppender appendChars(char[] ch, int startAt, int stopAt) {
    // The third argument is used as a length, not an end index.
    final int insert_len = stopAt;
    if (chars.length < this.count + insert_len) ensureCapacity(insert_len);
    System.arraycopy(ch,startAt,chars,this.count,insert_len); this.count += insert_len;
    return this;
  }

  @Override public AbstractTextAppender appendRange(String text, int start, int end) {
    if (start > end) return this;
    // An end beyond the text is clipped; start greater than end appends nothing.
    if (text.length() < end) end = text.length();
    final int insert_len = end - start;
    ensureCapacity(insert_len);
    text.getChars(start, end, chars, this.count);
    this.count += insert_len;
    return this;
  }

  @Override public AbstractTextAppender appendRepeated(char value, int times){
    ensureCapacity(times);
    for(int i=0;i<times;++i){chars[this.count++]=value;}
    return this; 
  }

  @Override public AbstractTextAppender appendTo(AbstractTextAppender to) {
    to.appendChars(chars,0,count);
    return to;
  }

  
  public AbstractTextAppender appendBuilder(CharArrayBuilder that){
    if (that == null) return this.appendString("(null)");
    final int toAdd = that.length(); 
    ensureCapacity(toAdd);
    System.arraycopy(that.chars,0,chars,this.count,toAdd); this.count += toAdd;
    return this;
  }


  /** @param str Will be transferred as-is (aka no null-string check anymore!)*/
  @Override public AbstractTextAppender appendText(String str){return appendUnchecked(str);}

  @Override public AbstractTextAppender appendLong(final long value) {
    final int bits = (int)value;
    if(value == bits) return appendDecimal(bits);
    // Twenty chars cover a sign and nineteen digits.
    ensureCapacity(20);
    long v2 = value; 
    if (v2 < 0) {
      // Long.MIN_VALUE cannot be negated, so its text is written directly.
      if (v2 == Long.MIN_VALUE) return appendUnchecked("-9223372036854775808");
      v2 = -v2; this.chars[this.count++]='-';
    }
    if (v2 == Long.MAX_VALUE)return appendString(     "9223372036854775807");
    {
      boolean ignore_zeros = false;
      if (v2 >= 10000000000L) {
        // Splits into a high part and two five-digit groups; later groups keep leading zeros so
        // inner zeros are not lost.
        final int digits_and_17zeros = (int)(v2 / 10000000000L); 
        if (digits_and_17zeros < 100000) writeDigits( false,digits_and_17zeros);
        else {
          final int digit_and_12zeros = digits_and_17zeros / 100000; writeDigits(false,digit_and_12zeros);
                                                                     writeDigits(true,digits_and_17zeros-digit_and_12zeros*100000);
        }
        v2 -= digits_and_17zeros*10000000000L;
        ignore_zeros = true;
      } 
      //from here on, v2 is below 10^10
      final int bits_and_5zeros = (int) (v2/100000); writeDigits( ignore_zeros,bits_and_5zeros);  
                                                     writeDigits(true,        (int)v2-bits_and_5zeros*100000);//remainder (int)
    }
    return this;
  }

  public CharArrayBuilder appendDecimal(int value){
    // Eleven chars cover "-2147483648".
    ensureCapacity(11);//-2147483648 to 2147483647
    int v2 = value;
    if (v2 < 0) { 
      if (v2 == Integer.MIN_VALUE) return appendUnchecked("-2147483648");
      v2 = -v2; this.chars[this.count++] = '-';
    }
    // Both extremes are written literally, keeping the rest of the method clear of edge cases.
    if (v2 == Integer.MAX_VALUE) return appendUnchecked("2147483647");
    if (v2 < 100000) {
      writeDigits( false, v2);
    } else {
      final int first_digit = v2 / 100000;
      writeDigits(false,     first_digit);
      writeDigits(true,        v2-first_digit*100000);
    }
    return this;
  }
  
  /**Appends the string without a null check.
  * @param string new string added to the CharArrayBuilder
  * @return "this"
  */  
  public CharArrayBuilder appendUnchecked(String string) {
    final int ins_len = string.length(); ensureCapacity(ins_len);
    string.getChars(0, ins_len, this.chars, this.count);
    this.count += ins_len;
    return this;
  }  

  /**Trims whitespace from the part starting at the given point
  * @param from the point where the trimming starts
  * @return "this" after processing
  */ 
  public CharArrayBuilder trimFrom(final int from) {
    // Trailing chars at or below 32 (space and controls) are dropped first, so the leading scan
    // below always stops inside the content.
    for (int i = count; i > from && chars[i - 1] <= 32; i--) count = i - 1;
    if (count <= from) return this;
    int i = from; for (; chars[i] <= 32; i++);
    if (i > from) { System.arraycopy(chars, i, chars, from, count - i);  
                    count -= i - from;
    }
    return this; 
  }

  public boolean isEmpty() {return count==0;} 
  
  /** <pre>
     *  Appends the {@code char} argument to
     *  this sequence.
     * </pre>
     * @param  chr a {@code char}.
  */
  public CharArrayBuilder pushChar(final char chr) {
    if (chars.length < this.count + 1) ensureCapacity(1);
    this.chars[this.count++] = chr;
    return this; 
  }

  public CharArrayBuilder insert(int where, CharArrayBuilder value) {
    final int insert_len = value.count;
    if (insert_len == 0) return this;
    ensureCapacity(insert_len);
    // Shifts the tail right before copying in; if value is this builder, its count is read before
    // the shift.
    System.arraycopy(this.chars,where,this.chars,where + insert_len, count - where);
    System.arraycopy(value.chars,0,this.chars, where,insert_len); count += insert_len;
    return this;
  }
  
  /** Removes the given amount of chars from the end of this string.
  * @param nrTailCharsToRemove as the positive value how many char to remove
  * @return "this" after that operation
  */
  public CharArrayBuilder dropTail(final int nrTailCharsToRemove) {
    if (nrTailCharsToRemove<0) throw new IllegalArgumentException();
    if (nrTailCharsToRemove >= count) count = 0;
    else count=count-nrTailCharsToRemove;
    return this;
  }

  /** Returns the last char without removing it. */
  public char lastChar() {
    if (count == 0) throw new NoSuchElementException();
    return chars[count - 1];
  }

  
  public CharArrayBuilder(final int maxSize) {count=0; chars = new char[maxSize];}

  public CharArrayBuilder()                 {this(16);}

  public CharArrayBuilder(String str)  {if (str == null) str = "(null)";
                                                                 chars = new char[str.length()];
                                                                 this.appendString(str);
  }

  /**<pre>
  * Returns the length (character count).
  * </pre>
  * @return this CharArrayBuilder's length
  */
  public int length() {return count;} 
    
  @Override public String toString() {return new String(chars,0,count); }

  @Override protected void ensureCapacity(final int minimumCapacity) {
    if (chars.length < count + minimumCapacity){
      // Grows to 1.5x or to the needed size plus one, whichever is larger.
      final char[] newChars = new char[Math.max(chars.length * 3 / 2,count + minimumCapacity + 1)];
      System.arraycopy(chars, 0, newChars, 0, count);
      chars = newChars;
    }
  }

  public void setCharAt(int index, char value) {if (index >= count) throw new IndexOutOfBoundsException(); chars[index] = value;}

  
  /** Writes up to five digits; with lead0s the value is padded with zeros to five digits. */
  private void writeDigits(boolean lead0s,int value) {
    int end = count + 5;
    if(!lead0s && value < 10000){
      // Without padding, the end is moved back so only the digits actually needed are written; 42
      // uses two chars.
      end -= (value < 100) ? ((value < 10) ? 4 : 3) : ((value < 1000) ? 2 : 1);
    }
    int char_pos = end;
    int q;
    for (; value >= 10; value = q) {
      // Multiply-and-shift equals value/10 for the five-digit values written here, avoiding a
      // division.
      q = (value >>> 1) * 52429 >>> 18; // value / 10
      chars[--char_pos] = (char) (value - q * 10 + 48);
    }
    chars[--char_pos] = (char) (value + 48);
    while(char_pos>count) chars[--char_pos] = '0';
    count = end;
  }

  
  /** @param newLength is the desired new length*/
  public void setLength(final int newLength) { 
    if (newLength > count) {
      ensureCapacity(newLength-count);
      // Growing fills the new chars with NUL.
      for(;count<newLength;){this.chars[this.count++]=0;}
    } else this.count = newLength;
  }//"setLength()" ensures the existence of the given newLength!

  public CharArrayBuilder trim() {return trimFrom(0);}

  public void clear() {setLength(0);}

  /** Inserts the content of the given builder after each occurrence of the given char. */
  public CharArrayBuilder insertAfterEach(char marker, CharArrayBuilder insertion) {
    final int ins_len = insertion.length();
    if (ins_len == 0) return this;
    int occurrences = 0;
    for (int i = 0; i < count; ++i) if (chars[i] == marker) ++occurrences;
    if (occurrences == 0) return this;
    final int extra = ins_len * occurrences;
    ensureCapacity(extra);
    // Copies backwards from the end so each char moves into free space before it can be
    // overwritten.
    int pos_src = count - 1;
    int pos_dest = count + extra - 1;
    while (pos_src >= 0) {
      final char c2 = chars[pos_src--];
      if (c2 != marker) { chars[pos_dest--] = c2; continue; }
      final int start = pos_dest - ins_len;
      for (int j = 0; j < ins_len; ++j) chars[start + j + 1] = insertion.chars[j];
      chars[start] = marker;
      pos_dest = start - 1;
    }
    count += extra;
    return this;
  }

  /** Replaces each line break (CRLF or LF) with the given separator; an empty separator removes them. */
  public CharArrayBuilder replaceNewlines(String separator) {
    final int sep_len = separator.length();
    int pos_src = 0;
    // With a separator of at most one char the text never grows, so it is rewritten forward in
    // place.
    if (sep_len <= 1) {
      final boolean replace = sep_len == 1;
      final char sep_char = replace ? separator.charAt(0) : ' ';
      int pos_dest = 0;
      for (; pos_src < count; ++pos_src) {
        final char c2 = chars[pos_src];
        // A CR followed by LF is one break; a lone CR is kept as an ordinary char.
        if (c2 == '\r' && pos_src + 1 < count && chars[pos_src + 1] == '\n') {
          ++pos_src;
        } else if (c2 != '\n') {
          chars[pos_dest++] = c2;
          continue;
        }
        if (replace) chars[pos_dest++] = sep_char;
      }
      count = pos_dest;
      return this;
    }
    boolean found = false;
    int new_len = 0;
    for (; pos_src < count; ++pos_src) {
      final char c2 = chars[pos_src];
      if (c2 == '\r' && pos_src + 1 < count && chars[pos_src + 1] == '\n') {
        new_len += sep_len; found = true; ++pos_src;
      } else if (c2 != '\n') {
        ++new_len;
      } else {
        new_len += sep_len; found = true;
      }
    }
    if (!found) return this;
    // A multi-char separator never shrinks the text, so a shorter new length means the count pass
    // and array disagree.
    if (count > new_len) throw new RuntimeException("Assertion failed in CharArray");
    ensureCapacity(new_len - count);
    int pos_dest = new_len - 1;
    // Copies backwards so the grown text never overwrites chars not yet read.
    for (int i = count - 1; i >= 0; --i) {
      final char c2 = chars[i];
      if (c2 == '\n') {
        if (i > 0 && chars[i - 1] == '\r') --i;
        pos_dest -= sep_len;
        for (int j = 0; j < separator.length(); ++j) chars[pos_dest + j + 1] = separator.charAt(j);
      } else {
        chars[pos_dest--] = c2;
      }
    }
    count = new_len;
    return this;
  }
}
