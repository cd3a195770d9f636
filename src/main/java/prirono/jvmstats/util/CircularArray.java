/*
 * Keeps a list in a ring buffer: elements holds size values starting at physical slot head and
 * running forward, wrapping past the array end to slot 0, while tail names the slot after the last
 * value. Every change to the ring goes through the reserve and release helpers, which move head or
 * tail with wraparound, adjust size and bump modCount. Adds call ensureCapacity first, and a
 * resize unrolls the ring into a fresh array starting at slot 0. CircularArrayIterator reads size
 * and modCount through the static accessors to notice changes made outside it.
 */
package prirono.jvmstats.util;

import java.util.NoSuchElementException;

import prirono.Assertions;
import prirono.Sequence;
import prirono.util.ArrayConstants;
import prirono.util.IndexedSequence;

public final class CircularArray implements MList, IndexedSequence, Sequence {
  /**
   * Removes the value at a logical index by shifting whichever side of it is shorter into the gap,
   * then shrinking the ring from that side, so at most about half the values move. Example: with
   * size 10, removing index 3 shifts the three values before it up one slot and advances head;
   * removing index 7 shifts the two values after it down and pulls tail back.
   */
  public Object removeAt(int index) {
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException(index + " of " + size);
    }

    if (index == size) {
      return removeLast();
    }
    // Index 0 needs no shifting: removeFirst nulls the head slot and advances head.
    if (index == 0) {
      return removeFirst();
    }

    final int p = physicalIndex(index);
    final Object[] arr = elements;
    final Object result = arr[p];
    // The slot is cleared now; the shift below overwrites it, and the slot left over at the shrunk
    // end is nulled separately.
    arr[p] = null;

    // Shift the smaller side: the elements before idx or the elements after idx.
    boolean moveBefore = index < size / 2;

    if (moveBefore) {
      if (head < p) {
        // The elements before the removed one do not wrap, so shift 'index' elements up by one.
        System.arraycopy(arr, head, arr, head + 1, index);
      } else {
        // Here the values before p wrap. Slots 0..p-1 move up one, then the last array slot moves
        // to slot 0, then head..length-2 move up one. This order copies each value before its slot
        // is overwritten.
        System.arraycopy(arr, 0, arr, 1, p);
        // Move the element in the last slot of the array to the front.
        arr[0] = arr[arr.length - 1];
        if (head != arr.length - 1) {
          // Move elements up until the end of the array.
          System.arraycopy(arr, head, arr, head + 1, arr.length - head - 1);
        }
      }
      // After the shift the old head slot holds a duplicate, so it is nulled before head advances
      // past it.
      arr[head] = null;
      releaseHeadSlots(1);
    } else {
      if (tail - (size - index) >= 0) { // The elements after the removed one do not wrap.
        // In this case p equals tail - (size - index), so this moves the size-index-1 values after
        // p down one slot.
        System.arraycopy(arr, tail - (size - index) + 1, arr, tail - (size - index), size - index - 1);
      } else {
        // Otherwise the values after p wrap. p+1..length-1 move down one; then, if anything lies
        // before tail, slot 0 fills the last array slot and 1..tail-1 move down one.
        System.arraycopy(arr, p + 1, arr, p, arr.length - p - 1);
        if (tail != 0) {
          // Move the first element of the array to the last slot.
          arr[arr.length - 1] = arr[0];
          System.arraycopy(arr, 1, arr, 0, tail - 1);
        }

      }
      // releaseTailSlots returns the new tail, which is the slot now holding a duplicate after the
      // shift, so that slot is nulled.
      int i = releaseTailSlots(1);
      arr[i] = null;
    }

    return result;
  }

  /**
   * No bounds check here; get and the iterators check the index against size first.
   */
  protected Object elementAt(int index) {
    int p = physicalIndex(index);
    return elements[p];
  }

  /**
   * Counts structural changes; each reserve and release helper and clear increments it, and
   * iterators compare it with the count they recorded.
   */
  private int modCount = 0;

  /**
   * Moves head back by cnt with wraparound and grows size; callers must have ensured capacity and
   * write the new values at head afterwards. Example: head 0 in a 10-slot array with cnt 1 gives
   * head 9.
   */
  private void reserveHeadSlots(int cnt) {
    modCount++;
    head -= cnt;
    if (head < 0) {
      head = head + elements.length;
    }
    size += cnt;
  }

  /**
   * @param usedSlots = number of slots to clear.
   * @return position of last free slot
   */
  private int releaseTailSlots(int usedSlots) {
    modCount++;
    tail -= usedSlots;
    if (tail < 0) {
      tail = tail + elements.length;
    }
    size -= usedSlots;
    int res = tail;
    // When the list becomes empty, both ends reset to slot 0, so later adds start at the array
    // start.
    if (size == 0) {
      tail = 0;
      head = 0;
    }
    return res;

  }

  @Override
  public Object getFirstKey() {
    if (size == 0) throw new NoSuchElementException();
    return elements[head];
  }

  public void clear() {
    if (size == 0) return;

    // Nulls only occupied slots: from head to head+size or the array end, whichever comes first,
    // and also slots 0..tail-1 when head+size passes the array length.
    int h = head;
    int t = head + size;
    int hEnd = Math.min(elements.length, t);

    if (elements.length < t) {
      // Part of range is around the end of the array.
      for (int i = 0; i < tail; i++) elements[i] = null;
    }
    for (int i = h; i < hEnd; i++) elements[i] = null;

    tail = head = size = 0;
    modCount++;
  }

  /**
   * Copies the values in logical order into a new array of newCapacity slots, head to the end
   * first and then the wrapped part from slot 0, so afterwards head is 0 and tail equals size.
   * Example: capacity 4, head 3, size 3 copies slot 3, then slots 0 and 1.
   */
  private void resize(int newCapacity) {
    final Object[] newData = new Object[newCapacity];
    final int initialCapacity = size;

    int headToEndSize = Math.min(initialCapacity, elements.length - head);
    System.arraycopy(elements, head, newData, 0, headToEndSize);
    if (headToEndSize != initialCapacity) {
      // Copy the wrapped part from the start of the array.
      System.arraycopy(elements, 0, newData, headToEndSize, initialCapacity - headToEndSize);
    }

    head = 0;
    tail = size;
    elements = newData;
  }

  /**
   * Creates an empty list with room for approximateSize values. Zero shares the empty array
   * constant, which the first add grows through ensureCapacity. A negative size is reported
   * through Assertions.check.
   */
  public CircularArray(int approximateSize, boolean opt) {
    if (approximateSize < 0) Assertions.check(false, "Arraylist must be initialized with at least 0 elements. Was " + approximateSize);
    if (approximateSize == 0) {
      elements = ArrayConstants.EMPTY_OBJECT_ARRAY;
    } else if (opt) {
      elements = new Object[approximateSize];

    } else {
      elements = new Object[approximateSize];
    }
    tail = head = size = 0;
  }

  /**
   * Takes a range of an existing array as the initial contents. With copy, the range is copied
   * into an exact-size array starting at slot 0. Without copy, the caller's array itself becomes
   * the buffer and head starts at fromElement, so later writes through either are seen by both.
   * tail starts at head, and reserveTailSlots advances it by numberOfElements with wraparound.
   */
  public CircularArray(Object[] toElements, int fromElement, int numberOfElements, boolean copy) {
    if (toElements == null) Assertions.check(false, "Arraylist created with nullpointer.");
    if (fromElement < 0) Assertions.check(false, "Arraylist must be with a positiv offset.");
    if (numberOfElements < 0) Assertions.check(false, "Arraylist cannot be initialized with a negative size of elements");

    if (copy) {
      if (numberOfElements == 0) {
        elements = ArrayConstants.EMPTY_OBJECT_ARRAY;
      } else {
        elements = new Object[numberOfElements];
        System.arraycopy(toElements, fromElement, elements, 0, numberOfElements);
      }
      head = 0;
    } else {
      elements = toElements;
      head = fromElement;
    }
    tail = head;
    reserveTailSlots(numberOfElements);
  }

  public CircularArray(Object[] toElements, boolean opt) {
    this(toElements, 0, toElements.length, opt);
  }

  public CircularArray(int initialCapacity) {
    this(initialCapacity, false);
  }

  /**
   * Sizes the array exactly to the source and fills it through keys. head and tail keep their
   * default of 0, and tail wraps back to 0 because the array is full.
   */
  public CircularArray(Collection toElements) {
    if (toElements.isEmpty()) {
      elements = ArrayConstants.EMPTY_OBJECT_ARRAY;
    } else {
      elements = new Object[toElements.size()];
      toElements.keys(elements);
      reserveTailSlots(toElements.size());
    }
  }

  /**
   * Default capacity is 30 slots.
   */
  public CircularArray() {
    this(30);
  }

  /**
   * Physical index of the slot after the last element.
   */
  private int tail;

  /**
   * Physical slot holding logical index 0.
   */
  private int head;

  private int size;

  /**
   * Its length is the capacity; the occupied range runs from head for size slots, wrapping to 0.
   */
  protected Object[] elements;

  /**
   * Convert a logical index to a physical index.
   *
   * @param index logical index
   * @return physical location where logical index is stored
   */
  private int physicalIndex(int index) {
    // A single subtraction is enough because head and a valid index are each below the array
    // length. Example: length 10, head 8, index 3 gives 11, then 1.
    index = head + index;
    if (index >= elements.length) {
      index = index - elements.length;
    }
    return index;
  }

  /**
   * Inverse of physicalIndex. Example: slot 1 with head 8 in a 10-slot array gives -7, then 3.
   */
  private int logicalIndex(int index) {
    int i = index - head;
    if (i < 0) {
      i = i + elements.length;
    }
    return i;
  }

  /**
   * Advances tail past values already written at the old tail. It is used both for single adds and
   * for bulk copies, and it wraps at most once when newElements fits in the capacity.
   */
  private void reserveTailSlots(int newElements) {
    modCount++;
    tail += newElements;
    if (tail >= elements.length) {
      tail = tail - elements.length;
    }
    size += newElements;
  }

  private void releaseHeadSlots(int usedSlots) {
    modCount++;
    head += usedSlots;
    if (head >= elements.length) {
      head = head - elements.length;
    }
    size -= usedSlots;
    if (size == 0) {
      head = 0;
      tail = 0;
    }
  }

  /**
   * Grows only when size plus moreElements would exceed the array length. The new length is the
   * larger of 1.5 times the old length and size plus twice the request. Example: a full 30-slot
   * array adding 1 gives max(45, 32) = 45; from the empty array constant, adding 1 gives max(0, 2)
   * = 2.
   */
  private void ensureCapacity(int moreElements) {
    final int newSize = size + moreElements;
    if (newSize > elements.length) {
      int newCapacity = Math.max(elements.length * 3 / 2, size + 2 * moreElements);
      resize(newCapacity);
    }
  }

  /*
   * ===============================================
   *                 PUBLIC API
   * ===============================================
   */

  @Override
  public boolean isEmpty() {
    return size == 0;
  }

  @Override
  public boolean containsKey(Object value) {
    return indexOfFrom(0, value) >= 0;
  }


  @Override
  public int size() {
    return size;
  }

  @Override
  public boolean equals(Object o) {
    // Equal only to another CircularArray with the same size and pairwise equal values in logical
    // order, where null matches only null; the physical layout does not matter.
    if (!(o instanceof CircularArray)) return false;
    CircularArray l = (CircularArray) o;

    if (this.size != l.size()) return false;
    for (int i = 0; i < this.size; i++) {
      Object x = this.get(i);
      Object y = l.get(i);

      if (x == null) {
        if (y != null) {
          return false;
        }
      } else {
        if (!x.equals(y)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Package-level accessors that let CircularArrayIterator read size and modCount directly.
   */
  static int sizeOf(CircularArray a) {
    return a.size;
  }

  static int modCountOf(CircularArray a) {
    return a.modCount;
  }

  @Override
  public IListIterator listIterator(){
    // Empty lists share the EmptyListIterator instance instead of creating an iterator.
    if (isEmpty()) return EmptyListIterator.INSTANCE;
    return new CircularArrayIterator(this, 0);
  }

  @Override
  @SuppressWarnings("unchecked")
  public IIterator iterator() { return listIterator(); }

  @Override
  public Object get(int index) {
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException(index + " of " + size + " (" + head + ")");
    }

    return elementAt(index);
  }

  @Override
  public Object[] keys() {
    Object[] res = new Object[size];
    keys(res, 0);
    return res;
  }

  @Override
  public int keys(Object[] a) {
    return keys(a, 0);
  }

  @Override
  public int keys(Object[] a, final int offset) {
    if (a == null) Assertions.check(false, "toArray called with nullpointer");
    // Copies the values in logical order into a, starting at offset. It first copies from head to
    // head+size or the array end, then, if that was not all, the rest from slot 0. The target must
    // have room for size values past offset.
    int h = head;
    int t = head + size;

    final int hEndOfSegment = Math.min(t, elements.length);
    final int copyFromBeginning = hEndOfSegment - h;
    System.arraycopy(elements, h, a, offset, copyFromBeginning);

    h = 0;

    if (copyFromBeginning != size) {
      // There are some elements to wrap to front.
      System.arraycopy(elements, h, a, offset + copyFromBeginning, size - copyFromBeginning);
    }

    return size;
  }

  @Override
  public boolean addAll(Collection elements) {
    // The parameter shadows the field, hence this.elements. If the new values fit between tail and
    // the array end, the source's keys writes them in place. Otherwise the source becomes an array
    // and the Object[] overload splits the copy.
    if (elements == null || elements.isEmpty()) return false;
    int toAddLength = elements.size();
    ensureCapacity(toAddLength);

    // Two cases: can it be copied without splitting the range in two chunks, or not?
    if (tail + toAddLength <= this.elements.length) {
      elements.keys(this.elements, tail);
      reserveTailSlots(toAddLength);
    } else {
      // Copy this in two add-calls :)
      return addAll(elements.keys());
    }

    return true;
  }

  /**
   * Copies the array after tail, splitting it into two copies when it runs past the array end.
   * Example: capacity 10, tail 8, five values: two go to slots 8 and 9, three go to slots 0 to 2,
   * and tail becomes 3.
   */
  public boolean addAll(Object[] elements) {
    if (elements == null || elements.length == 0) return false;
    int toAddLength = elements.length;
    ensureCapacity(toAddLength);

    int freeSpaceAvailableNow = this.elements.length - tail;
    int freeSlotsMissing = toAddLength - freeSpaceAvailableNow;

    if (freeSlotsMissing <= 0) {
      System.arraycopy(elements, 0, this.elements, tail, toAddLength);
    } else {
      System.arraycopy(elements, 0, this.elements, tail, freeSpaceAvailableNow);
      System.arraycopy(elements, freeSpaceAvailableNow, this.elements, 0, freeSlotsMissing);
    }

    reserveTailSlots(toAddLength);
    return true;
  }

  /**
   * Adds one value at a time through get and lets reserveTailSlots wrap tail; capacity is ensured
   * once up front, so the writes stay inside the array.
   */
  public boolean addAll(IndexedCollection elements) {
    if (elements == null || elements.isEmpty()) return false;
    ensureCapacity(elements.size());
    int toAddLength = elements.size();

    for (int i = 0; i < toAddLength; i++) {
      this.elements[tail] = elements.get(i);
      reserveTailSlots(1);
    }
    return true;
  }

  /**
   * Moves values by draining moreLogs from its front, so the source is empty afterwards.
   */
  public void addAll(CircularArray moreLogs) {
    ensureCapacity(moreLogs.size());
    while (moreLogs.size() > 0) {
      this.append(moreLogs.removeFirst());
    }
  }

  public void addFirst(Object element) {
    // Capacity comes before head moves back, because a resize resets head to 0. The value then
    // goes into the slot that reserveHeadSlots just claimed.
    ensureCapacity(1);
    reserveHeadSlots(1);
    elements[head] = element;
  }

  public Object removeFirst() {
    if (size == 0) throw new NoSuchElementException();
    Object res = elements[head];
    elements[head] = null;
    releaseHeadSlots(1);
    return res;
  }

  @Override
  public Object getLast() {
    if (size == 0) throw new NoSuchElementException();
    int last = this.size - 1;
    last = physicalIndex(last);
    return elements[last];
  }

  public Object removeLast() {
    if (size == 0) throw new NoSuchElementException();
    // tail moves back first, and the slot it returns is the last occupied one.
    int last = releaseTailSlots(1);
    Object res = elements[last];
    elements[last] = null;
    return res;
  }

  public int indexOf(Object value) {
    return indexOfFrom(0, value);
  }

  public int indexOfFrom(int start, Object value) {
    // Scans physically from start's slot: below tail the range ends at tail, otherwise it runs to
    // the array end and then from 0 to tail. Hits are turned back into logical indexes. null is
    // matched by ==, anything else by value.equals. A start at or past size gives -1.
    if (size == 0 || start>=size) {
      return -1;
    }

    final int beginOffset = physicalIndex(start);
    // When the start lies at or after the tail, the range wraps: scan to the array end, then from 0 to tail.
    final boolean wrapped = beginOffset >= tail;
    int endOffset = tail;
    if(wrapped){
      endOffset = elements.length;
    }
    if (value == null) {
      for (int i = beginOffset; i < endOffset; i++) {
        if (elements[i] == null) return logicalIndex(i);
      }
      if (wrapped) {
        for (int i = 0; i < tail; i++) {
          if (elements[i] == null) return logicalIndex(i);
        }
      }
    } else {
      for (int i = beginOffset; i < endOffset; i++) {
        if (value.equals(elements[i])) return logicalIndex(i);
      }
      if (wrapped) {
        for (int i = 0; i < tail; i++) {
          if (value.equals(elements[i])) return logicalIndex(i);
        }
      }
    }

    return -1;
  }

  @Override
  public void append(Object value) {
    add(value);
  }

  @Override
  public boolean add(Object value) {
    // Capacity comes first, because in a full ring the tail slot is the head slot.
    ensureCapacity(1);
    elements[tail] = value;
    reserveTailSlots(1);
    return true;
  }

  public boolean remove(Object value) {
    // Removes only the first match.
    int index = indexOfFrom(0, value);
    if (index < 0) return false;
    removeAt(index);
    return true;
  }

}
