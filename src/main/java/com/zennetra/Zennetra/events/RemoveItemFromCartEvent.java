/*
 * Names one cart item to remove; the item is stored as given and may be null.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.CartItem;

public class RemoveItemFromCartEvent{

    private CartItem mItem;

    public RemoveItemFromCartEvent(CartItem item){
        mItem = item;
    }

    public CartItem getItem(){
        return mItem;
    }
}
