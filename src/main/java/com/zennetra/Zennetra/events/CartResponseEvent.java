/*
 * Adds nothing to BaseEvent, so it starts as success with error type 0.
 */
package com.zennetra.Zennetra.events;

public class CartResponseEvent extends BaseEvent {

    public CartResponseEvent(){
        super();

    }
}
