/*
 * Min-heap of objects ordered by the given ElementComparator, stored level by level in an array
 * where node i has children 2i+1 and 2i+2. offer moves a new element up from the end, and poll
 * takes the root and moves the last element down from the top, so each parent stays no greater
 * than its children.
 */
package prirono.util;

import prirono.jvmstats.util.ElementComparator;

/** Heap, as a binary tree, kept in an array. */
public final class BinaryHeap {

  protected int           size  = 0;

  protected Object[]      heap;
  protected final ElementComparator  comparator;

  protected final int parent(int i) { return (i - 1) / 2; }

  public Object poll() {
    int n = size;
    if (n < 1) return null;
    Object[] h = heap;
    Object result = h[0]; 
    // The last element is lifted out and placed again starting at the vacated root; size is
    // decremented first so siftDown no longer sees its old slot.
    siftDown(0, h[size = n - 1]);
    heap[size] = null; // hygiene
    return result;
  }

  public void offer(Object n) {
    ensureCapacity(1);
    Object key = n;
    Object[] h = heap;
    int gap = size++; 
    while (gap > 0) {
      int p = parent(gap); if (comparator.compare(n, h[p]) < 0) { h[gap] = h[p]; gap = p; } else break;
    }
    h[gap] = key;
  }

  private void siftDown(int gap, Object key) {
    Object temp; Object x = key;
    Object[] h = heap;
    while (leftChild(gap) < size) {
      int l = leftChild(gap);
      int r = rightChild(gap);
      // Picks the smaller child, or the left one when there is no right child.
      int c = (r >= size) ? l : (comparator.compare(h[l], h[r]) < 0) ? l : r;
      if (comparator.compare(x, (temp = h[c])) > 0) {
        h[gap] = temp; 
        gap = c;       
      }
      else break;
    }
    h[gap] = x;
  }

  public BinaryHeap(ElementComparator comparator, int initialCapacity) {
    heap = new Object[(initialCapacity <= 0) ? 1 : initialCapacity];
    this.comparator = comparator;
  }

  private void ensureCapacity(int n) {
    int capacity = size + n;
    if (capacity > heap.length) {
      Object[] a = new Object[Math.max(capacity, (heap.length * 3 / 2) + 1)];
      System.arraycopy(heap, 0, a, 0, heap.length);
      heap = a;
    }
  }

  protected final int leftChild(int i) { return (i * 2) + 1; }

  protected final int rightChild(int i) { return ((i + 1) * 2); }
}
