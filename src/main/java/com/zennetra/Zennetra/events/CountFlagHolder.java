/*
 * Pairs a count that is fixed once constructed with a public, mutable enabled flag that the
 * constructor always sets.
 */
package com.zennetra.Zennetra.events;

public class CountFlagHolder {

    public boolean enabled = true;
    private int count;

    public CountFlagHolder(int count, boolean enabled) {
        this.count = count;
        this.enabled = enabled;
    }

    public int getCount() {
        return count;
    }
}
