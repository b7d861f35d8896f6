package com.zennetra.Zennetra.events;

/**
 * Event that says the Now Fragment is attached.
 */
public class NowFragmentAttachedEvent {
    /**
     * Carries no data; receivers act on its type alone.
     */
    public NowFragmentAttachedEvent() {}
}
