package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.kt_CartItem;

import java.util.List;

public class ViewMoreEvent {

    private List<kt_CartItem> mCartItems;

    /**
     * Keeps the caller's list reference, so later changes to that list show here.
     */
    public ViewMoreEvent(List<kt_CartItem> items){
        mCartItems = items;
    }

    public List<kt_CartItem> getCartItems(){
        return mCartItems;
    }
}
