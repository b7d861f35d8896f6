package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.kt_CartItem;

/**
 * Class for indicating a decrease in the quantity of a cart item.
 */

public class DecreaseCartItemQuantityEvent {

    private kt_CartItem mItem;
    private int mAmountToDecrease;

    /**
     * The amount is stored as given; nothing checks that it is positive or within the item's
     * quantity.
     */
    public DecreaseCartItemQuantityEvent(kt_CartItem item, int amountToDecrease){
        mItem = item;
        mAmountToDecrease = amountToDecrease;
    }

    public kt_CartItem getItem() {
        return mItem;
    }

    public int getAmountToDecrease() {
        return mAmountToDecrease;
    }
}
