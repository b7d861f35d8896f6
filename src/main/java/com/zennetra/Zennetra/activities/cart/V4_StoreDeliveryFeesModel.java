/*
 * Holds a store name and its delivery fee as display strings for V4_MultiStoreDeliveryFees, with
 * no parsing or validation.
 */
package com.zennetra.Zennetra.activities.cart;

public class V4_StoreDeliveryFeesModel {

    private String mStoreName;

    private String mDeliveryFee;

    public V4_StoreDeliveryFeesModel(String name, String fee){
        mStoreName = name;
        mDeliveryFee = fee;
    }

    public String getStoreName() {
        return mStoreName;
    }

    public String getDeliveryFee(){
        return mDeliveryFee;
    }
}
