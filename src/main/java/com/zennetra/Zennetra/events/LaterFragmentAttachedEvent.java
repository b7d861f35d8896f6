/*
 * Has no fields. The explicit super() call simply reaches Object's constructor.
 */
package com.zennetra.Zennetra.events;

public class LaterFragmentAttachedEvent {
    public LaterFragmentAttachedEvent() { super(); }
}
