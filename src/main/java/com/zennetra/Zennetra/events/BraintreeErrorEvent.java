package com.zennetra.Zennetra.events;

/**
 * Occurs when braintree does something angry.
 */
public class BraintreeErrorEvent {
    /**
     * Carries no data; receivers act on its type alone.
     */
    public BraintreeErrorEvent() { }

}
