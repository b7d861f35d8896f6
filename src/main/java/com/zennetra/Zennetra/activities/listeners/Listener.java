/*
 * Callback with a single method that signals that some work has finished.
 */
package com.zennetra.Zennetra.activities.listeners;

public interface Listener {
    public void onDone();
}
