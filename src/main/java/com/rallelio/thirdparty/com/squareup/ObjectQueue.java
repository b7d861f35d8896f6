package com.rallelio.thirdparty.com.squareup;

import java.util.List;

/**
 * A queue of objects (Square Tape's ObjectQueue, as vendored by the SDK), oldest first.
 */
public interface ObjectQueue<T> {

    int size();

    void add(T entry);

    /** The oldest entry, or null when the queue is empty. */
    T peek();

    /** Up to max of the oldest entries, oldest first. */
    List<T> peek(int max);

    void remove();

    /** Removes the n oldest entries. */
    void remove(int n);
}
