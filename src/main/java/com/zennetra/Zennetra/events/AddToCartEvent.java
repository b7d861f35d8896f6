package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.Availability;

/**
 * Event that says that an Availability has been added to the cart at the given quantity
 */

public class AddToCartEvent {
    private int mQuantity;
    private Availability mAvailability;


    /**
     * Both values are stored as given; zero, negative or null values are not checked.
     */
    public AddToCartEvent(int quantity, Availability availability){
        mQuantity = quantity;
        mAvailability = availability;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public Availability getAvailablity() {
        return mAvailability;
    }
}
