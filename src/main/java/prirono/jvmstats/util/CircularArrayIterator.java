/*
 * Walks a CircularArray by logical index, reading through elementAt and checking the list's
 * modCount before each step. remove takes out the current value through removeAt and adopts the
 * new modCount, so iteration can go on after it.
 */
package prirono.jvmstats.util;

import java.util.NoSuchElementException;

import prirono.Assertions;

public final class CircularArrayIterator implements IListIterator {
  final CircularArray list;
  private int index;
  /**
   * While true, index is the next value to return: before the first next, or right after remove.
   * Otherwise index is the value last returned.
   */
  private boolean atFirst;
  private int expectedModCount;
  private Object cachedValue;

  public CircularArrayIterator(CircularArray l, int index) {
    list = l;
    atFirst = true;
    cachedValue = null;
    this.index = index;
    expectedModCount = CircularArray.modCountOf(l);
  }

  @Override
  public Object next() {
    checkForComodification();
    if (atFirst) {
      if (index >= CircularArray.sizeOf(list)) {
        throw new NoSuchElementException();
      }
      atFirst = false;
      cachedValue = null;
      return list.elementAt(index);
    }
    if (index + 1 >= CircularArray.sizeOf(list)) {
      throw new NoSuchElementException();
    }
    return list.elementAt(++index);
  }

  private void checkForComodification() {
    if (expectedModCount != CircularArray.modCountOf(list)) {
      // A mismatch means the list changed without going through this iterator; it is reported with
      // the current and expected counts.
      Assertions.checkLogged(false, "Concurrent error. Version is "+CircularArray.modCountOf(list)+ " expected "+expectedModCount+". Size="+CircularArray.sizeOf(list)+". Index="+index);
    }
  }

  @Override
  public boolean hasNext() {
    checkForComodification();
    if (atFirst) {
      return index < CircularArray.sizeOf(list);
    }
    return (index + 1) < CircularArray.sizeOf(list);
  }

  @Override
  public int size() {
    return CircularArray.sizeOf(list);
  }

  @Override
  public Object remove() {
    checkForComodification();
    // When nothing has been returned since the last remove, nothing is removed. The value removed
    // before, or null at the start, is returned instead.
    if (atFirst) {
      return cachedValue;
    }
    // Setting atFirst makes the next call return the value that shifts into index instead of
    // skipping it.
    atFirst = true;
    cachedValue = list.elementAt(index);
    list.removeAt(index);
    expectedModCount=CircularArray.modCountOf(list);
    return cachedValue;
  }
}
