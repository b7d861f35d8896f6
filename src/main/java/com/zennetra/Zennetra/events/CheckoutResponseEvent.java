/*
 * Checkout result holding the returned Order. Success is left at BaseEvent's default of true.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.Order;

public class CheckoutResponseEvent extends BaseEvent {

    private Order mOrder;
    /**
     * This field shadows BaseEvent's private message. The overriding getter and setter use only
     * this field, so BaseEvent's own field stays null.
     */
    private String mErrorMessage;

    public CheckoutResponseEvent(Order order){
        this.mOrder = order;
    }

    public Order getOrder(){
        return mOrder;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String message) {
        mErrorMessage = message;
    }

}
