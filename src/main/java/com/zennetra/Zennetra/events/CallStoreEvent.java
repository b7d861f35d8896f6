/*
 * Carries a phone number and a store order ID. Both are set once in the constructor and exposed
 * only through getters.
 */
package com.zennetra.Zennetra.events;

public class CallStoreEvent {
    private String mPhoneNumber;
    private int mStoreOrderId;

    public CallStoreEvent(String phoneNumber, int storeOrderId) {
        mPhoneNumber = phoneNumber;
        mStoreOrderId = storeOrderId;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public int getStoreOrderId() {
        return mStoreOrderId;
    }
}
