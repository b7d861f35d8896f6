package com.zennetra.Zennetra.events;

/**
 * Event that says a request for directions has been made.
 */
public class DirectionsRequestEvent {
    /**
     * Carries no data; receivers act on its type alone.
     */
    public DirectionsRequestEvent() {}
}
