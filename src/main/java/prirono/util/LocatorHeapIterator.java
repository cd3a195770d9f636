/*
 * Walks a LocatorHeap's node array in slot order rather than key order, re-reading its size and
 * array through package helpers on each call; currentKey removes the node under the cursor from
 * the heap.
 */
package prirono.util;

import prirono.jvmstats.util.KeyIterator;

/** Iterator for the locator heap. */
public final class LocatorHeapIterator implements KeyIterator {
    final LocatorHeap heap;

    boolean           first;
    Locator           currentLocator;
    int               index;

    public LocatorHeapIterator(LocatorHeap heap) {
        this.heap = heap;
        first = true;
        currentLocator = null;
        index = 0;
    }

    // The heap stores its nodes from index 1, so position index is node index + 1.
    @Override
    public Object currentKey() {
        if (first) { return currentLocator; }
        first = true;
        // The removal moves the heap's last node into this slot, so first is set again and the
        // next nextKey returns this slot instead of advancing.
        currentLocator = LocatorHeap.nodesOf(heap)[index + 1];
        heap.remove(currentLocator);
        return currentLocator;
    }

    @Override
    public Object nextKey() {
        if (first) {
            first = false;
            currentLocator = null;
            return LocatorHeap.nodesOf(heap)[index + 1];
        }
        return LocatorHeap.nodesOf(heap)[++index + 1];
    }

    @Override
    public boolean hasNext() {
        if (first) { return index < LocatorHeap.sizeOf(heap); }
        return index + 1 < LocatorHeap.sizeOf(heap);
    }

    @Override
    public int size() {
        return LocatorHeap.sizeOf(heap);
    }

}
