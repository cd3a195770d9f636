/*
 * Walks an ArrayMap's key and value lists together by one index; next gives keys and nextValue
 * gives values, and either call advances. remove deletes the entry at the current index from both
 * lists and returns to the before-first state, so the following entry is not skipped.
 */
package prirono.jvmstats.util;

import java.util.NoSuchElementException;

/**
 * Iterates the keys and values of a map that holds them in two parallel lists.
 * Only the key list decides whether another entry is available.
 */
public final class MapKeyValueIterator implements MMapIterator {
  final ArrayMap map;
  private int index;
  private boolean atFirst;
  private Object cachedKey;
  private Object cachedValue;

  public MapKeyValueIterator(ArrayMap map) {
    this.map = map;
    index = 0;
    atFirst = true;
  }

  private void advance() {
    if (!hasNext())
      throw new NoSuchElementException();
    if (atFirst) {
      atFirst = false;
      cachedValue = null;
      cachedKey = null;
      return;
    }
    index++;
    return;
  }

  @Override
  public Object currentValue() {
    if (atFirst) {
      return cachedValue;
    }
    return ArrayMap.valuesOf(map).get(index);
  }

  @Override
  public Object next() {
    advance();
    return currentKey();
  }

  public Object currentKey() {
    if (atFirst) {
      return cachedKey;
    }
    return ArrayMap.keysOf(map).get(index);
  }

  @Override
  public Object nextValue() {
    advance();
    return currentValue();
  }

  @Override
  public Object remove() {
    if (atFirst) {
      return cachedValue;
    }
    atFirst = true;
    // Both lists lose the same index, which keeps them aligned. The removed key and value are
    // kept, so currentKey and currentValue return them until the next advance.
    cachedKey = ArrayMap.keysOf(map).removeAt(index);
    cachedValue = ArrayMap.valuesOf(map).removeAt(index);
    return cachedValue;
  }

  @Override
  public int size() {
    return ArrayMap.keysOf(map).size();
  }

  @Override
  public boolean hasNext() {
    if (atFirst) {
      return index < ArrayMap.keysOf(map).size();
    }
    return (index + 1) < ArrayMap.keysOf(map).size();
  }
}
