package com.baidu.crabsdk.c;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * a basic linked list with fixed capacity,when insert a data into this
 * list,if the capacity met,old data would be deleted.
 */
public final class b_2<E> extends LinkedList<E> {

    private final int capacity;

    public b_2(int capacity) {

        this.capacity = capacity;
    }

    @Override
    public final void add(int index, E element) {
        // At capacity the head is dropped first: with capacity 3 holding a,b,c, adding d leaves
        // b,c,d. The positions after the head move down by one with it.
        if (size() == capacity) {
            removeFirst();
            index = Math.max(index - 1, 0);
        }
        super.add(index, element);
    }

    @Override
    public final boolean add(E object) {
        if (size() == capacity) {
            removeFirst();
        }
        return super.add(object);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        Iterator ib = iterator();
        while (ib.hasNext()) {
            // Elements are joined with no separator; a null element throws NullPointerException
            // here.
            sb.append(ib.next().toString());
        }
        return sb.toString();
    }

}
