/*
 * Appends strings to an array that grows by half when full; size counts the used slots and
 * toString joins only those.
 */
package prirono.util;

/**
 * A dynamic array-based buffer for strings
 */
public final class StringList implements StringContainer {
    private String[] items;

    private int      size = 0;

    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Ensures that internal buffer is large enough to store an item
     */
    private void ensureCapacity() {
        if (size == items.length) {
            // Growth is 1.5 times with a floor of 4: 64 becomes 96, while 0, 1, 2 or 3 become 4.
            String[] newBuf = new String[Math.max(items.length * 3 / 2, 4)];
            System.arraycopy(items, 0, newBuf, 0, size);
            items = newBuf;
        }
    }

    public void add(String next) {
        ensureCapacity();
        items[size++] = next;
    }

    public StringList(int initialCapacity) {
        if (initialCapacity != 0) {
            items = new String[initialCapacity];
        } else {
            // A zero capacity shares EmptyArrays.STRINGS; the first add replaces it.
            items = EmptyArrays.STRINGS;
        }
    }

    public int size() {
        return size;
    }

    public void clear() {
        // Slots are nulled so cleared strings can be collected; the array keeps its length.
        for (int i = 0; i < size; i++) {
            items[i] = null;
        }
        size = 0;
    }

    public String get(int i) {
        return items[i];
    }

    public StringList() {
        this(64);
    }

    @Override
    public String toString() {
        return ByteStrings.join(items, 0, size);
    }

}
