/*
 * Holds entries in a LinkedList in insertion order, adding at the tail and peeking and removing at
 * the head; nothing is synchronized or persisted.
 */
package com.rallelio.thirdparty.com.squareup;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * An ObjectQueue kept in memory only.
 */
public class InMemoryObjectQueue<T> implements ObjectQueue<T> {
    private final LinkedList<T> mEntries = new LinkedList<>();

    @Override
    public int size() {
        return mEntries.size();
    }

    @Override
    public void add(T entry) {
        mEntries.addLast(entry);
    }

    @Override
    public T peek() {
        return mEntries.peekFirst();
    }

    @Override
    public List<T> peek(int max) {
        // Returns a copy of the head slice, so later removals don't change it; max is clamped,
        // e.g. max 5 with 3 entries returns 3.
        return new ArrayList<>(mEntries.subList(0, Math.min(max, mEntries.size())));
    }

    @Override
    public void remove() {
        // On an empty queue, removeFirst throws NoSuchElementException.
        mEntries.removeFirst();
    }

    @Override
    public void remove(int n) {
        // Checked before anything is removed, so an oversized n leaves the queue untouched.
        if (n > mEntries.size()) {
            throw new IllegalArgumentException("Cannot remove " + n + " of " + mEntries.size() + " entries");
        }
        for (int i = 0; i < n; i++) {
            mEntries.removeFirst();
        }
    }

    @Override
    public String toString() {
        return "InMemoryObjectQueue{size=" + mEntries.size() + '}';
    }
}
