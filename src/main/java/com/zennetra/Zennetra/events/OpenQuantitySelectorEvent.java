/*
 * Carries the inputs for opening a quantity picker: an item id, the quantity on hand, the quantity
 * currently chosen and a return delivery type, all set once in the constructor and read back
 * through getters.
 */
package com.zennetra.Zennetra.events;

public class OpenQuantitySelectorEvent{

    public enum ReturnDeliveryType {
        NOW, LATER, SHIP
    }

    private int mItemId;
    private int mQuantityOnHand;
    private int mCurrentQuantity;
    private ReturnDeliveryType mReturnDeliveryType;

    /**
     * The first int is stored as the quantity on hand and the second as the current quantity, so
     * callers must pass them in that order.
     */
    public OpenQuantitySelectorEvent(int quantity, int currentQuantity, ReturnDeliveryType deliveryType, int itemId){
        mQuantityOnHand = quantity;
        mCurrentQuantity = currentQuantity;
        mItemId = itemId;
        mReturnDeliveryType = deliveryType;
    }

    public int getQuantityOnHand(){
        return mQuantityOnHand;
    }

    public int getCurrentQuantity(){ return mCurrentQuantity; }

    public ReturnDeliveryType getReturnDeliveryType() { return mReturnDeliveryType; }

    public int getItemId(){
        return mItemId;
    }
}
