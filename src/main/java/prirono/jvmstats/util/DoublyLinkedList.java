/*
 * Keeps a list as a circular doubly linked ring of ListNode objects, where head is index 0 and
 * head.prev is the last node, so adding at the end and reading the last value need no walk.
 * newNode and unlink own the size and modCount updates; the link helpers only rewire pointers.
 * Unlinked nodes go to a small free list that newNode reuses, its length capped by recycle.
 * DoublyLinkedListIterator reaches size, modCount, nodeAt and unlink through the static package
 * helpers.
 */
package prirono.jvmstats.util;

import java.util.NoSuchElementException;

import prirono.util.CharArrayBuilder;

public final class DoublyLinkedList implements MList {

  /**
   * Return String consisting of the element values in the list.
   */
  @Override
  public String toString() {
    // Walks size-1 nodes appending each value and a comma, then appends the last value without
    // one, giving for example {a,b,c}.
    if (size == 0) return "{}";
    CharArrayBuilder b = new CharArrayBuilder();
    ListNode c = head;
    b.pushChar('{');
    for (int i = 0; i < size - 1; i++) {
      b.appendText(c.value);
      b.pushChar(',');
      c = c.next;
    }
    b.appendText(c.value);
    b.pushChar('}');
    return b.toString();
  }

  private ListNode head = null;

  private int size = 0;

  private int modCount = 0;
  /**
   * List of currently free nodes. Do not access directly, only remove or put nodes to this list.
   */
  private ListNode freeNodes = null;

  /**
   * Size of free list. Do not access directly, only modify freeNodes.
   */
  private int freeCount = 0;

  @Override
  public IListIterator listIterator() {
    if (isEmpty()) return EmptyListIterator.INSTANCE;
    return new DoublyLinkedListIterator(this, 0);
  }

  /**
   * recycle keeps at least poolMinimum free nodes and about one per poolDivisor live ones.
   */
  private final int poolDivisor;
  private final int poolMinimum;

  public DoublyLinkedList() {
    this.poolDivisor = 128;
    this.poolMinimum = 8;
  }

  /**
   * Find node at given index.
   *
   * @param index position of node
   * @return node at this location, never null
   */
  private ListNode nodeAt(int index) {
    if (index < 0 || index >= size) {
      throw new IndexOutOfBoundsException("Linkedlist does not have an entry " + index + ". Size is " + size);
    }

    // Find out if it is most efficient to jump immediately to tail or head of queue.
    ListNode result;
    // Walks forward from head for the first half; otherwise it steps backward through prev from
    // head, since the ring closes. Example: size 10, index 8 takes two prev steps, because
    // head.prev is index 9.
    if (index <= size >>> 1) {
      result = head;
      for (int i = 0; i < index; i++) {
        result = result.next;
      }
    } else {
      result = head;
      for (int i = 0; i < size - index; i++) {
        result = result.prev;
      }

    }
    return result;
  }

  static ListNode nodeAt(DoublyLinkedList list, int index) {
    return list.nodeAt(index);
  }

  @Override
  public Object[] keys() {
    Object[] result = new Object[size];
    keys(result);
    return result;
  }

  @Override
  public int keys(Object[] a) {
    return keys(a, 0);
  }

  @Override
  public int keys(Object[] a, int f) {
    ListNode c = head;
    for (int i = 0; i < size; i++) {
      a[f] = c.value;
      c = c.next;
      f++;
    }
    return size;
  }

  private final ListNode findNode(Object keyElement) {
    // Linear search bounded by size, because the ring has no null end; identity is tested before
    // equals. Returns null when nothing matches.
    ListNode x = head;
    if (keyElement == null) {
      for (int i = 0; i < size; i++) {
        if (x.value == null) return x;
        x = x.next;
      }
    } else {
      for (int i = 0; i < size; i++) {
        if (keyElement == x.value || keyElement.equals(x.value)) {
          return x;
        }
        x = x.next;
      }
    }
    // Not found in list
    return null;
  }

  @Override
  public Object get(int index) {
    return nodeAt(index).value;
  }

  static int sizeOf(DoublyLinkedList l) {
    return l.size;
  }
  static int modCountOf(DoublyLinkedList l) {
    return l.modCount;
  }

  private boolean linkSingle(ListNode n) {
    // A lone node points to itself both ways, which keeps head.prev as the last node.
    head = n;
    head.next = head;
    head.prev = head;
    return true;
  }

  private boolean linkFirst(ListNode n) {
    // Inserts n just before head without moving head; in the ring that is after the last node, so
    // this appends. Example: a,b,c becomes a,b,c,n.
    if (head == null) {
      return linkSingle(n);
    }
    n.next = head;
    n.prev = head.prev;
    head.prev = n;
    n.prev.next = n;
    return true;
  }

  public void addFirst(Object o) {
    // Links the same way as linkFirst, then moves head to the new node, making it index 0.
    ListNode nn = newNode(o);
    if (head == null) {
      linkSingle(nn);
      return;
    }
    nn.next = head;
    nn.prev = head.prev;
    head.prev.next = nn;
    head.prev = nn;
    head = nn;
  }

  @Override
  public void append(Object v) {
    add(v);
  }


  @Override
  public boolean add(Object value) {
    return linkFirst(newNode(value));
  }

  /**
   * Create new node.
   *
   * @param element element to attach to node
   * @return new node. May reuse old node.
   */
  private final ListNode newNode(Object element) {
    // Counts the add before any linking, so callers must link the node they get. It reuses the top
    // of the free list, whose nodes are chained through next.
    modCount++;
    size++;
    if (freeCount == 0) {
      return new ListNode(element);
    }
    ListNode n = freeNodes;
    freeNodes = n.next;
    freeCount--;
    n.value = element;
    return n;
  }

  static void unlinkNode(DoublyLinkedList list,ListNode n) { list.unlink(n); }

  private final void unlink(ListNode n) {
    // size drops first, and if it reaches 0 the lone node is dropped by clearing head. Otherwise
    // the neighbours are joined, and head moves on when n was head. The node then goes to recycle.
    modCount++;
    size--;

    if (size == 0) {
      head = null;
    } else {
      n.next.prev = n.prev;
      n.prev.next = n.next;
      if (head == n) head = head.next;
    }
    recycle(n);
  }

  private final void recycle(ListNode n) {
    // Keeps the node while the pool holds fewer than poolMinimum nodes or fewer than
    // size/poolDivisor; otherwise the node is not kept. Example: with 2560 live nodes the pool may
    // hold 20.
    if (freeCount < poolMinimum || freeCount < (size / poolDivisor)) {
      freeCount++;
      n.next = freeNodes;
      n.prev = null;
      n.value = null;
      freeNodes = n;
    }
  }

  @Override
  public Object getFirstKey() {
    if (size == 0) throw new NoSuchElementException();
    return head.value;
  }

  public Object removeFirst() {
    if (size == 0) throw new NoSuchElementException();
    return removeAt(0);
  }

  @Override
  public Object getLast() {
    if (size == 0) throw new NoSuchElementException();
    return head.prev.value;
  }

  @Override
  public int size() {
    return size;
  }

  public Object removeAt(int index) {
    ListNode x = nodeAt(index);
    Object v = x.value;
    unlink(x);
    return v;
  }

  public boolean remove(Object keyElement) {
    ListNode x = findNode(keyElement);
    if (x == null) {
      return false;
    }
    unlink(x);
    return true;
  }

  public boolean addAll(DoublyLinkedList l) {
    ListNode c = l.head;
    // n is read before adding, so appending a list to itself copies its original values once.
    // Returns false only when the source is empty.
    int n = l.size;
    for (int i = 0; i < n; i++) {
      add(c.value);
      c = c.next;
    }
    return l.size == 0 ? false : true;
  }

  @Override
  public boolean isEmpty() {
    return size == 0;
  }

  @Override
  public boolean containsKey(Object value) {
    ListNode t = findNode(value);
    return (t == null) ? false : true;
  }

  @Override
  @SuppressWarnings("unchecked")
  public IIterator iterator() { return listIterator(); }

  @Override
  public boolean addAll(Collection src) {
    // Appending the list to itself goes through the count-bounded overload instead of iterating a
    // list that grows while it is read.
    if (src == this) return addAll((DoublyLinkedList) src);
    IIterator i=src.iterator();
    while(i.hasNext()){
      add(i.next());
    }
    return true;
  }
}
