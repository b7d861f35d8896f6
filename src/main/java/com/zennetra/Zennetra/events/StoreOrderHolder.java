/*
 * Holds one StoreOrder set at construction and returned by getStoreOrder; a null order is stored
 * as given.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.StoreOrder;

public class StoreOrderHolder {
    private StoreOrder storeOrder;

    public StoreOrderHolder(StoreOrder storeOrder) {
        this.storeOrder = storeOrder;
    }

    public StoreOrder getStoreOrder() {
        return storeOrder;
    }
}
