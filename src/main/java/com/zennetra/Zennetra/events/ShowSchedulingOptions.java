/*
 * Asks for scheduling options for one store id, with a flag saying whether they are for pickup.
 */
package com.zennetra.Zennetra.events;

public class ShowSchedulingOptions {

    private int mStoreId;
    private boolean mIsPickup;

    public ShowSchedulingOptions(int storeId, boolean isPickup){
        mStoreId = storeId;
        mIsPickup = isPickup;
    }

    public int getStoreId(){
        return mStoreId;
    }

    public boolean isPickup(){
        return mIsPickup;
    }
}
