/*
 * Walks a DoublyLinkedList by holding the current node, so each step follows one link instead of
 * searching from head. index only drives the bounds checks and messages. Before the first next or
 * after remove, nextNode is the value next will return; otherwise it is the value last returned.
 * remove unlinks that node through the list's helper and takes the new modCount.
 */
package prirono.jvmstats.util;

import java.util.NoSuchElementException;

import prirono.Assertions;

public final class DoublyLinkedListIterator implements IListIterator {
  final DoublyLinkedList list;
  private int index;
  private boolean atFirst;
  private ListNode nextNode;
  private int expectedModCount;
  private Object cachedValue;

  public DoublyLinkedListIterator(DoublyLinkedList l, int index) {
    list = l;
    atFirst = true;
    cachedValue = null;
    this.expectedModCount = DoublyLinkedList.modCountOf(l);
    if(DoublyLinkedList.sizeOf(l)==0){
      this.index=0; // User must check hasNext before calling next but prevent incorrect state ...
      this.nextNode=null;
    }else{
      if(index>=0){
        this.index = index;
        nextNode = DoublyLinkedList.nodeAt(l, index);
      }else{
        // Negative index counts from the end of the list.
        this.index=index + DoublyLinkedList.sizeOf(l)+1;
        // Example: size 5 and index -1 give 5, which is past the end. nextNode is set to node 0
        // only so that it is non-null, and hasNext reports false. Index -2 gives 4, the last node.
        if(this.index==DoublyLinkedList.sizeOf(l)){
          nextNode = DoublyLinkedList.nodeAt(l, 0);
        }else{
          nextNode = DoublyLinkedList.nodeAt(l, this.index);
        }
      }
    }
  }
  @Override
  public Object next() {
    checkForComodification();
    if (!hasNext())
      throw new NoSuchElementException();
    if (atFirst) {
      atFirst = false;
      cachedValue = null;
      return nextNode.value;
    }
    index++;
    nextNode = nextNode.next;
    return nextNode.value;
  }

  private void checkForComodification() {
    if (expectedModCount != DoublyLinkedList.modCountOf(list)) {
      Assertions.checkLogged(false,
          "Concurrent error in LinkedList, got "+DoublyLinkedList.modCountOf(list)+" expected "+expectedModCount+" after "+index);
    }
  }

  @Override
  public boolean hasNext() {
    checkForComodification();
    if (atFirst)
      return index < DoublyLinkedList.sizeOf(list);
    return (index + 1) < DoublyLinkedList.sizeOf(list);
  }
  @Override
  public int size() {
    return DoublyLinkedList.sizeOf(list);
  }

  @Override
  public Object remove() {
    if (atFirst) {
      return cachedValue;
    }
    atFirst = true;
    cachedValue = nextNode.value;
    // The successor is taken before unlinking. With atFirst set, the next call returns it without
    // advancing index, which now names it.
    ListNode nextnextNode = nextNode;
    nextNode = nextnextNode.next;
    DoublyLinkedList.unlinkNode(list, nextnextNode);
    expectedModCount = DoublyLinkedList.modCountOf(list);
    return cachedValue;
  }
}
