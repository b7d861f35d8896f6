package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.CreditCardError;

/**
 * Event that denotes credit card has either successfully or unsuccessfully updated.
 */
public class CardUpdatedEvent {

    /**
     * Public fields; code, error and details keep their defaults unless callers assign them.
     */
    public boolean success = false;
    public int code;
    public String error = "";
    public CreditCardError details;

    public CardUpdatedEvent(boolean success) {
        this.success = success;
    }
}
