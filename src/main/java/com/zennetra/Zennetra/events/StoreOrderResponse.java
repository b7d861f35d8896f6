/*
 * Response wrapping a StoreOrder that is read through getOrder. Success is true exactly when the
 * order is non-null and false otherwise, and the error fields keep their defaults.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.StoreOrder;

public class StoreOrderResponse extends ApiResponse {
    private StoreOrder order;


    public StoreOrderResponse(StoreOrder order) {
        this.order = order;

        if (order != null) {
            // Successful
            setSuccess(true);
        } else {
            // Failure
            setSuccess(false);
        }
    }

    public StoreOrder getOrder() {
        return order;
    }
}
