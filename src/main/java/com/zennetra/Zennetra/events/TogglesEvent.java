/*
 * Reports a success state that is false unless the boolean constructor passes true.
 */
package com.zennetra.Zennetra.events;

public class TogglesEvent extends BaseEvent {

    public TogglesEvent(){
        setSuccess(false);
    }

    public TogglesEvent(boolean success) {
        setSuccess(success);
    }
}
