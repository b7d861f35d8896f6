/*
 * Adds no fields to BaseEvent, so receivers act only on its type and inherited state.
 */
package com.zennetra.Zennetra.events;

public class FAQEvent extends BaseEvent {

    public FAQEvent(){
        super();
    }
}
