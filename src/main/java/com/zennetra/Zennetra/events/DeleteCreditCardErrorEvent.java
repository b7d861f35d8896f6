/*
 * Has no data of its own. BaseEvent's success flag starts true unless a caller sets it.
 */
package com.zennetra.Zennetra.events;

public class DeleteCreditCardErrorEvent extends BaseEvent {
    public DeleteCreditCardErrorEvent() {}
}
