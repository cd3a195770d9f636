/*
 * Packs bytes into 32-bit little-endian words and collects sixteen words in wordBuffer, handing
 * each full block to the subclass's processBlock, which updates the four state words. doFinal adds
 * the 0x80 marker, zero words up to word 14 and the bit length, runs the last block, and writes
 * the state as 16 bytes before calling initialize.
 */
package prirono;

public abstract class WordBufferDigest extends DigestBase {
    private int partialWord;
    int stateA;
    int stateB;
    int stateC;
    int stateD;

    final int[] wordBuffer = new int[16];
    private int wordCount = 0;
    private int byteCount = 0;
    private int totalBytes = 0;

    // pads with 0x80 and zero words, appends the bit length and writes the four state words little-endian
    @Override
    public final int doFinal(byte[] out, int outOffset) {
        // Saved first because updateByte(0x80) also counts the marker byte.
        int totalBytesAtStart = totalBytes;
        updateByte(0x80);
        if (byteCount != 0) {
            processWord(partialWord);
        }
        // When word 14 or 15 is already used, processWord fills and runs a whole block, wraps to 0
        // and continues to 14. Starting from 15, one zero word completes the block and fourteen
        // more follow.
        while (wordCount != 14) {
            processWord(0);
        }
        wordBuffer[14] = totalBytesAtStart << 3;
        // Shifting the int byte count left by 3 loses its top three bits, and >>> 29 keeps them as
        // the high length word; 5 bytes give 40 and 0.
        wordBuffer[15] = totalBytesAtStart >>> 29;
        processBlock();
        putIntLE(out, outOffset, stateA);
        putIntLE(out, outOffset + 4, stateB);
        putIntLE(out, outOffset + 8, stateC);
        putIntLE(out, outOffset + 12, stateD);
        initialize();
        return 16;
    }

    @Override
    public final int updateByte(int value) {
        totalBytes++;
        this.partialWord |= (value & 0xFF) << byteCount * 8;
        byteCount++;
        if (byteCount == 4) {
            processWord(partialWord);
            byteCount = 0;
            partialWord = 0;
        }
        return 1;
    }

    @Override
    public final int updateBytes(byte[] input, int offset, int length) {
        int endOffset = offset + length;

        while (byteCount != 0) {
            if (offset >= endOffset) {
                return length;
            }
            updateByte(input[offset]);
            offset++;
        }

        // The word-aligned middle is packed four bytes at a time. The last bytes, including a
        // final full word when exactly four remain, go through updateByte.
        while (offset + 4 < endOffset) {
            int value = (input[offset + 3] << 24)
                    | ((input[offset + 2] & 0xFF) << 16)
                    | ((input[offset + 1] & 0xFF) << 8)
                    | (input[offset] & 0xFF);
            totalBytes += 4;
            processWord(value);
            offset += 4;
        }

        while (offset < endOffset) {
            updateByte(input[offset]);
            offset++;
        }

        return length;
    }

    private void processWord(int word) {
        wordBuffer[wordCount] = word;
        wordCount++;
        if (wordCount == 16) {
            processBlock();
            wordCount = 0;
        }
    }

    WordBufferDigest() {
        super(16, 16);
        initialize();
    }

    private static void putIntLE(byte[] output, int offset, int value) {
        output[offset] = (byte) value;
        output[offset + 1] = (byte) (value >>> 8);
        output[offset + 2] = (byte) (value >>> 16);
        output[offset + 3] = (byte) (value >>> 24);
    }

    protected final void reset() {
        partialWord = 0;
        byteCount = 0;
        wordCount = 0;
        totalBytes = 0;
    }

    abstract void processBlock();
}
