package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.kt_CartItem;

/**
 * Class for indicating an increase in the quantity of a cart item.
 */

public class IncreaseCartItemQuantityEvent {

    private kt_CartItem mItem;
    private int mAmountToIncrease;

    /**
     * The amount is stored as given; nothing checks that it is positive.
     */
    public IncreaseCartItemQuantityEvent(kt_CartItem item, int amountToIncrease) {
        mItem = item;
        mAmountToIncrease = amountToIncrease;
    }

    public kt_CartItem getItem() {
        return mItem;
    }

    public int getAmountToIncrease() {
        return mAmountToIncrease;
    }
}
