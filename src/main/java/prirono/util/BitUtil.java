package prirono.util;

public final class BitUtil {

    /** Zig-zag encodes a signed value. */
    public static long zigZagEncode(long uvalue) {
        // Maps 0, -1, 1, -2 to 0, 1, 2, 3; the right operand is all ones for negatives, flipping
        // every bit.
        return (uvalue << 1) ^ (uvalue < 0 ? -1 : 0);
    }

    // Index of the highest set bit, or -1 for zero.
    public static int lowestSetBit(long i) {
        if (i == 0) {
            return -1;
        }
        // If the upper 32 bits are clear the int overload suffices; otherwise the upper word's bit
        // index gets 32 added through | 0x20.
        if ((~0xffffffffL & i) == 0) {
            return lowestSetBit((int)i);
        }
        return lowestSetBit((int)(i >>> 32)) | 0x20;
    }

    // Index of the highest set bit, or -1 for zero.
    public static int lowestSetBit(int i) {
        if (i == 0)
            return -1;
        int n;
        // The bits are shifted left until the top set bit reaches bit 31, with n counting the
        // shift. Example: 1 gives n 30 after the checks and returns 0.
        if ((~0xffff & i) == 0) {
            i <<= 16;
            n = 16;
        } else {
            n = 0;
        }
        if ((~0xffffff & i) == 0) {
            n |= 8;
            i <<= 8;
        }
        if ((0xf0000000 & i) == 0) {
            n |= 4;
            i <<= 4;
        }
        if ((0xc0000000 & i) == 0) {
            n |= 2;
            i <<= 2;
        }
        if ((i & 0x80000000) == 0) {
            return 30 - n;
        }
        return 31 - n;
    }

}
