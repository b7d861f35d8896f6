/*
 * Response to saving a StoreOrder. The returned order is kept; a null order marks the save as
 * failed, and a non-null one marks it successful.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.StoreOrder;

public class StoreOrderSaveResponse extends ApiResponse {
    private StoreOrder storeOrder;

    public StoreOrderSaveResponse(StoreOrder storeOrder) {
        this.storeOrder = storeOrder;

        if (storeOrder != null) {
            // Save call was successful
            setSuccess(true);
        } else {
            // Save call failed
            setSuccess(false);
        }
    }

    public StoreOrder getStoreOrder() {
        return storeOrder;
    }
}
