package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.CartItem;

/**
 * Class for indicating an increase in the quantity of a cart item.
 */

public class IncreaseCartItemQuantityEvent {

    private CartItem mItem;
    private int mAmountToIncrease;

    /**
     * The amount is stored as given; nothing checks that it is positive.
     */
    public IncreaseCartItemQuantityEvent(CartItem item, int amountToIncrease) {
        mItem = item;
        mAmountToIncrease = amountToIncrease;
    }

    public CartItem getItem() {
        return mItem;
    }

    public int getAmountToIncrease() {
        return mAmountToIncrease;
    }
}
