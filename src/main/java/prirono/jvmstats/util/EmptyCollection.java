/*
 * Provides a collection that is always empty: lookups find nothing, size is 0, key copies write
 * nothing and getFirstKey throws. Its iterator is the shared empty map iterator, and EMPTY holds a
 * shared empty map collection.
 */
package prirono.jvmstats.util;

import java.util.NoSuchElementException;

import prirono.util.ArrayConstants;

public class EmptyCollection implements Collection {

  public static final MapCollection EMPTY=new EmptyMapCollection();

  public final IMapIterator mapIterator() {
    return EmptyMapIterator.INSTANCE;
  }

  @Override
  public final String toString() {
    return "[]";
  }

  @Override
  public final Object getFirstKey() {
    throw new NoSuchElementException();
  }

  /**
   * Package-private, so instances are created only inside this package.
   */
  EmptyCollection() {}

  @Override
  public final boolean containsKey(Object e) {
    return false;
  }

  @Override
  @SuppressWarnings("unchecked")
  public IIterator iterator() { return mapIterator(); }

  @Override
  public final boolean isEmpty() {
    return true;
  }

  @Override
  public final Object[] keys() {
    return ArrayConstants.EMPTY_OBJECT_ARRAY;
  }

  @Override
  public final int keys(Object[] buffer, int offset) {
    return 0;
  }

  @Override
  public final int keys(Object[] a) {
    return 0;
  }

  @Override
  public final int size() {
    return 0;
  }
}
