package prirono.util;

import prirono.jvmstats.util.Collection;
import prirono.jvmstats.util.IIterator;
import prirono.jvmstats.util.KeyComparator;
import prirono.jvmstats.util.KeyIterator;

/**
 * A binary heap where the client is given a Locator that remembers the
 * position of its node, so the node can be updated or removed without
 * searching the heap.
 * <p>
 * The clients must use the {@link Locator Locators} in order to use the heap.
 */
public final class LocatorHeap implements Collection {

    /** Current number of nodes in the heap. */
    private int              size = 0;

    /** Nodes in the heap, stored from index 1. */
    private Locator[]        nodes;

    /** Key comparator. */
    private final KeyComparator comparator;

    /** Create a new locator heap, using the passed in comparator. */
    public LocatorHeap(KeyComparator c) {
        comparator = c;
        nodes = new Locator[16];
    }

    /**
     * Exposes the heap size to the iterator.
     */
    final static int sizeOf(LocatorHeap heap) {
        return heap.size;
    }

    /**
     * Exposes the node array to the iterator.
     */
    static Locator[] nodesOf(LocatorHeap heap) {
        return heap.nodes;
    }

    @Override
    public int size() {
        return size;
    }

    /**
     * Add an element to the heap. This operation is <code>log(n)</code>
     * unless the node array has to grow.
     * 
     * @return the handle to find the node again in the heap.
     */
    public Locator add(Locator locator) {
        // A locator can sit in at most one heap; adding it twice would leave two array slots
        // pointing at one index.
        if (locator.belongsTo(null)) {
            locator.setHeap(this);
        } else {
            throw new RuntimeException("Locator already belongs to a heap: " + locator);
        }

        size++;
        // The array is grown once size reaches its length, so index size is always a valid slot
        // and index 0 stays unused.
        if (size == nodes.length) {
            grow();
        }
        locator.setIndex(size);
        nodes[size] = locator;
        siftUp(size);
        return locator;
    }

    /**
     * @return the list of all keys in the structure. This is not order to any
     *         particular degree.
     */
    public Object[] keys() {
        Object[] l = new Object[size];
        keys(l, 0);
        return l;
    }

    @Override
    public int keys(Object[] collector) {
        return keys(collector, 0);
    }

    public int keys(Object[] collector, int offset) {
        for (int i = 0; i < size; i++) {
            // Nodes start at index 1, so key i sits at nodes[i + 1]; the collector must have room
            // for size entries from offset.
            collector[offset + i] = nodes[i + 1].getKey();
        }
        return size;
    }

    /**
     * Returns the locator's index after checking it belongs here and that its slot still holds it;
     * a mismatch means the stored index went stale.
     */
    private int checkedIndex(Locator locator) {
        int id = locator.getIndex();
        if (!locator.belongsTo(this)) {
            String reason = "The locator " + locator + " is not from this locator heap " + this;
            throw new RuntimeException(reason);
        } else if (id > size) {
            throw new RuntimeException("Inconsitency in locatorheap at index " + id + ". Size: " + size);
        } else if (nodes[id] != locator) {
            throw new RuntimeException("Inconsitency in locatorheap at index " + id + ".\nIs       "
                    + nodes[id] + "\nExpected " + locator);
        }
        return id;
    }

    /**
     * @return true if the key is in the heap.
     */
    public boolean containsKey(final Object key) {
        // Linear scan, matching by identity or equals, so a null key matches a node with a null
        // key.
        for (int i = 0; i < size; i++) {
            if (key == nodes[i + 1].getKey()
                    || key != null && key.equals(nodes[i + 1].getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the node array with one whose length is the smallest power of
     * two, at least 16, that is larger than the size.
     */
    public void grow() {
        // Doubling from 16 until past size, so size 16 gives 32 and size 40 gives 64.
        int newSize = 16;
        while (newSize <= size) {
            newSize += newSize;
        }
        // When called from add, size was already incremented for the new node, which is not in the
        // array yet, so one fewer entry is copied. Example: size 16, length 16 copies 15 nodes to
        // a 32-slot array.
        int move = size - ( size == nodes.length ? 1 : 0 );
        Locator[] newNodes = new Locator[newSize];
        // The 0th element is skipped since the heap starts at index 1.
        System.arraycopy(nodes, 1, newNodes, 1, move);
        nodes = newNodes;
    }

    public IIterator iterator() {
        return heapIterator();
    }

    public KeyIterator heapIterator() {
        if (isEmpty()) { return KeyIterator.EMPTY; }
        return new LocatorHeapIterator(this);
    }

    /** @return the current minimum keys. */
    public Object minKey() {
        if (size > 0) { return nodes[1].getKey(); }
        return null;
    }

    @Override
    public Object getFirstKey() {
        // Throws NullPointerException on an empty heap, unlike minKey which returns null.
        return min().getKey();
    }

    /** @return if the collection is empty */
    public boolean isEmpty() {
        return size == 0;
    }

    /** @return the minimum elements */
    public Locator min() {
        if (size == 0) { return null; }
        return nodes[1];
    }

    /** Extract the minimum element of the heap running in log(n). */
    public Locator extractMin() {
        if (size == 0) { return null; }
        Locator ret = nodes[1];
        remove(ret);
        return ret;
    }

    private void siftDown(int index) {
        for (;;) {
            int min = leftChild(index);
            // With nodes from index 1, the children of i are 2i and 2i + 1; a left child past size
            // means i is a leaf.
            if (min > size) { // there are no children.
                break;
            }
            if (min < size) { // check if there is a right child
                if (comparator.compare(nodes[min].getKey(), nodes[min + 1].getKey()) > 0) {
                    min++; // there is a right child, and it is less
                    // than the left child.
                }
            }
            // We have the minimum now...
            // and can swap min and i if necessary.
            if (comparator.compare(nodes[index].getKey(), nodes[min].getKey()) <= 0) {
                break;
            }
            swap(index, min);
            index = min;
        }
    }

    private void siftUp(int index) {
        // Sift up
        while (!isRoot(index) && comparator.compare(nodes[index].getKey(), nodes[parent(index)].getKey()) < 0) {
            swap(index, parent(index));
            index = parent(index);
        }
    }

    private final boolean isRoot(int i) {
        return i == 1;
    }

    private final int leftChild(int i) {
        return i << 1;
    }

    private final int parent(int i) {
        return i >>> 1;
    }

    private final void swap(int p, int c) {
        Locator y = nodes[p];
        nodes[p] = nodes[c];
        nodes[c] = y;
        // Both locators must learn their new slots, or later update and remove calls fail the
        // consistency check.
        nodes[p].setIndex(p);
        nodes[c].setIndex(c);
    }

    /**
     * Update the position of an element after its key has changed. This
     * operation is guaranteed to take log(n).
     */
    public void update(Locator locator) {
        int index = checkedIndex(locator);
        fixPosition(index);
    }

    /**
     * An element has been inserted into the heap at index, but its key may have
     * changes so it needs to be fixed up.
     * 
     * @param index
     *            the index of the element.
     */
    private void fixPosition(int index) {
        // A key not less than its parent's can only need to move down; otherwise the parent swap
        // is done here and sifting continues from the parent slot.
        if (isRoot(index) || comparator.compare(nodes[index].getKey(), nodes[parent(index)].getKey()) >= 0) {
            // the key is not less than its parent's, so it can only move down.
            siftDown(index);
        } else {
            swap(index, parent(index));
            siftUp(parent(index));
        }
    }

    /** Removes the node from the heap. is assumed to be log(n) */
    public void remove(Locator locator) {
        int index = checkedIndex(locator);

        // We simply replace the removed node with the last node.
        Locator movedLocator = nodes[index] = nodes[size];
        movedLocator.setIndex(index);
        nodes[size] = null;
        // Detaching lets the locator be added to a heap again.
        locator.setHeap(null);
        size--;
        // When the removed node was last, index is now past size and nothing needs reordering.
        if (index <= size) {
            fixPosition(index);
        }
    }

}
