/*
 * Carries a list of cart items for a fuller view, stored and returned as given.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.CartItem;

import java.util.List;

public class ViewMoreEvent {

    private List<CartItem> mCartItems;

    public ViewMoreEvent(List<CartItem> items){
        mCartItems = items;
    }

    public List<CartItem> getCartItems(){
        return mCartItems;
    }
}
