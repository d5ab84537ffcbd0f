/*
 * Joins the List and Queue contracts and adds access at both ends.
 */
package com.fenvetra.ee.util.collections;

import java.util.List;
import java.util.Queue;

public interface DequeList<E> extends List<E>, Queue<E> {
    public E getLast();
    public void addFirst(E e);
    public E removeLast();
}
