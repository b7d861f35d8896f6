package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.CartItem;

/**
 * Class for indicating a decrease in the quantity of a cart item.
 */

public class DecreaseCartItemQuantityEvent {

    private CartItem mItem;
    private int mAmountToDecrease;

    /**
     * The amount is stored as given; nothing checks that it is positive or within the item's
     * quantity.
     */
    public DecreaseCartItemQuantityEvent(CartItem item, int amountToDecrease){
        mItem = item;
        mAmountToDecrease = amountToDecrease;
    }

    public CartItem getItem() {
        return mItem;
    }

    public int getAmountToDecrease() {
        return mAmountToDecrease;
    }
}
