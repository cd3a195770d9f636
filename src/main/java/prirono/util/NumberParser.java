/*
 * Parses decimal or 0x-hex text into an int or long. The constructor normalizes the text once: it
 * strips a leading minus, checks apostrophe digit grouping, turns a decimal point into a separator
 * and records a power of ten, or a binary shift for suffixes like Ki. computeInt and computeLong
 * then add up the digits under overflow limits and apply that scale.
 */
package prirono.util;

public final class NumberParser {
  
  final String  digits;
  final int     radix;
  final boolean negative;
  final int     limit;
  /**
   * Power of ten to apply, negative for digits after the point, or 100 plus a left-shift count for
   * binary suffixes.
   */
  final int     scale ;

  private NumberParser(String string, boolean allowPrefix) throws MessageException {
    if (string == null) throw new MessageException("null string");
    string = string.trim();
    negative = string.startsWith("-");
    if (negative) string = string.substring(1).trim();
    boolean sep = string.indexOf('\'') >= 0;
    int exp = -1;
    int sep_position = 100;
    if (string.startsWith("0x") || string.startsWith("0X")) {
      radix = 16;
      // Limits keep value*radix+digit within an int before each step; for decimal, 0x0CCCCCCD is
      // just above Integer.MAX_VALUE/10.
      limit = 0x10000000;
      scale = 0;
      string = string.substring(2);
      // Hex groups hold four digits, so a separator sits every fifth char counting from the right.
      sep_position = 5;
    } else if(allowPrefix && string.startsWith("0")) {
      radix = 8;
      limit = 0x20000000;
      scale = 0;
    } else {
      radix = 10;
      limit = 0x0CCCCCCD;
      final int len = string.length();
      if (len == 0) throw new MessageException("Empty string");
      sep_position = 4;
      if (len != 1 && !allowPrefix) {
        char c = string.charAt(len - 1);
        if (c == 'i' && len >= 3) {
          char c2 = string.charAt(len - 2);
          // Binary suffix: "4Ki" gives scale 100 + 1*10 = 110, later 4 << 10 = 4096; if the char
          // before i is no unit, scale stays 100 and the text is left for the digit check.
          scale = 100 + suffixMultiplier(c2) * 10;
          if (scale != 100) string = string.substring(0,len - 2).trim();
        } else {
          int denDigitsToRemove = 0;
          int suffixScale = suffixMultiplier(c) * 3;
          if (suffixScale != 0)     string = string.substring(0,len - 1).trim();
          exp = string.indexOf('.');
          if (exp >= 0) {
            final String rhs = string.substring(exp +1);
            for (int i15 = 0; i15 < rhs.length(); ++i15) {
              if (Character.isDigit(rhs.charAt(i15))) --denDigitsToRemove;
            }
            // The point becomes an apostrophe so the digit loops skip it; "1.5k" becomes "1'5"
            // with scale 3 - 1 = 2, giving 15 * 100 = 1500.
            string = string.substring(0,exp) + "\'" + rhs;
          }
          scale = suffixScale + denDigitsToRemove;        
        }
      } else scale = 0;
    }
    if (allowPrefix || !sep) sep_position = 256;
    final int len = string.length();
    if (exp < 0) exp = len; // length from left to the exp
    for (int i = 1; i < len; ++i) {
      // Separators must sit at exact multiples of the group width from the point, or from the end,
      // on both sides; without an apostrophe in the input the width is 256, so in shorter text
      // only the converted decimal point is required.
      boolean require_sep = (((exp - i) % sep_position) == 0);
      boolean is_sep = string.charAt(i) == '\'';
      if (require_sep != is_sep) throw new MessageException("Missing or misplaced apostrophe");
    }

    digits = string;
  }

int computeInt() throws MessageException {
    int value = 0;
    for (int i = 0; i < digits.length(); i++) {
        char c = digits.charAt(i);
        // Ignore separators.
        if (c == '\'') continue;
        int digit = Character.digit(c, radix);
        if (digit < 0) throw new MessageException("'" + c + "' is not a valid digit");
        // Checked before multiplying, so the next step can wrap at most once past the sign bit,
        // which the final sign checks handle: "-2147483648" wraps to Integer.MIN_VALUE and negates
        // to itself, and hex "0xFFFFFFFF" may become -1.
        if (value < 0 || value >= limit) throw new MessageException("Value is too large for an int");
        value = value*radix + digit;
    }
    if (scale >= 100) {
        // Binary suffix
        int right_shift = scale - 100;
        if (right_shift > 31) throw new MessageException("Binary suffix too large for an int");
        int value2 = value << right_shift;
        if (value != (value2 >>> right_shift)) throw new MessageException("Scaled value is too large for an int");
        value = value2;
    } else if (scale > 0) {
        for (int i = 0; i < scale; i++) {
            if (value < 0 || value > 306783378) throw new MessageException("Scaled value is too large for an int");
            value *= 10;
        }
    } else if (scale < 0) {
        for (int i = 0; i > scale; i--) {
            // Extra fraction digits are truncated, so "1.25" yields 1.
            value /= 10;
        }
    }
    if (negative) {
        value = -value;
        if (value > 0) throw new MessageException("Too negative to fit in an int");
    } else if (value < 0 && radix == 10) throw new MessageException("Too large to fit in a signed int");
    return value;
    
    
}

  long computeLong(long multiplier) throws MessageException {
    long value = 0;
    // For non-decimal input the int limit moves into the high word, e.g. 2^60 for hex.
    long limit = radix == 10 ? 922337203685477581L : (long)(this.limit) << 32;
    {
      for (int i = 0; i < digits.length(); ++i) {
        char c = digits.charAt(i);
        // Ignore separators.
        if (c == '\'') continue;
        final int digit = Character.digit(c, radix);
        if (digit < 0) throw new MessageException("'" + c + "' is not a valid digit");
        if (value < 0 || value >= limit) throw new MessageException("Value is too large for a long");
        value = value * radix + digit;
      }
    }
    if (scale >= 100) {
      // Binary suffix
      int right_shift = scale - 100;
      if (right_shift > 63) throw new MessageException("Binary suffix too large for a long");
      long value1 = value << right_shift;
      if (value != (value1 >>> right_shift)) throw new MessageException("Scaled value is too large for a long");
      value = value1;
    } 
    else if (scale > 0) {
      for (int i = 0; i < scale; ++i) {
        if (value < 0 || value > 1317624576693539401L) throw new MessageException("Scaled value is too large for a long");
        value *= 10;
      }
    } 
    else if (scale < 0) {
      for (int i = 0; i > scale; --i) {
        // For denominators, we also allow the multiplier to be applied
        // instead.
        if (multiplier != 1 && (multiplier % 10 == 0)) {
            multiplier /= 10;
        } else {
            value /= 10;
        }
      }
    }
    // Returning early also keeps the overflow check below from dividing by zero.
    if (value == 0)  return 0L;
    if (multiplier != 1) {
      long value2 = value * multiplier;
      if (value2/value != multiplier) throw new MessageException("Scaled value is too large for a long");
      value = value2;
    }
    if (negative) {
      value = -value;
      if (value > 0) throw new MessageException("Too negative to fit in a long");
    } else if (value < 0 && radix == 10) throw new MessageException("Too large to fit in a signed long");
    return value;
  }


  /**
   * Maps a unit suffix to its power of 1000 ('K' and 'k' both mean 1), or 0 if none.
   */
  private static int suffixMultiplier(char ch) {
    int index = "KkMGTPEZY".indexOf(ch);
    if (index < 0) index = 0;
    else if (index == 0) index = 1;
    return index;
  }

  public static long parseLong(String s) throws MessageException {return new NumberParser(s,false).computeLong(1);}

  
  public static int parseInt(String s) throws MessageException {return new NumberParser(s,false).computeInt();}

  
}
