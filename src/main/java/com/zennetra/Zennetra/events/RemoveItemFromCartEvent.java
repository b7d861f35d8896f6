package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.kt_CartItem;

public class RemoveItemFromCartEvent{

    private kt_CartItem mItem;

    /**
     * Holds the cart item to remove exactly as given, including null.
     */
    public RemoveItemFromCartEvent(kt_CartItem item){
        mItem = item;
    }

    public kt_CartItem getItem(){
        return mItem;
    }
}
