/*
 * FIFO queue that works directly on the list passed in, which must be an ArrayList for the cast to
 * succeed.
 */
package com.jalderen.jalderen.model;

import java.util.ArrayList;
import java.util.List;

public class Queue<T> {
    private ArrayList<T> mList;

    public Queue(List<T> list) {
        this.mList = (ArrayList<T>) list;
    }

    public void enqueue(T item) {
        this.mList.add(item);
    }

    public T dequeue() {
        // Fails on an empty queue, unlike peek, which returns null.
        T item = this.mList.get(0);
        this.mList.remove(0);

        return item;
    }

    public T peek() {
        return this.mList.isEmpty() ? null : this.mList.get(0);
    }

    public void clear() {
        this.mList.clear();
    }
}
