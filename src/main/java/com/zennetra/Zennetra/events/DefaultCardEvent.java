/*
 * Holds a credit card and ties the success flag to whether a non-null card was supplied.
 */
package com.zennetra.Zennetra.events;

import androidx.annotation.Nullable;

import com.zennetra.Zennetra.model.CreditCard;

/**
 * Event denotes whether a credit card is default or not.
 */
public class DefaultCardEvent extends BaseEvent {

    private CreditCard mCreditCard;

    public DefaultCardEvent(@Nullable CreditCard card) {
        if (card != null) {
            mCreditCard = card;
            setSuccess(true);
        } else {
            setSuccess(false);
        }
    }

    public CreditCard getCreditCard() {
        return mCreditCard;
    }

    /**
     * A null card marks failure but keeps any card already stored, so getCreditCard() can still
     * return the earlier card.
     */
    public void setCreditCard(@Nullable CreditCard creditCard) {
        if (creditCard != null) {
            mCreditCard = creditCard;
            setSuccess(true);
        } else {
            setSuccess(false);
        }
    }
}
