/*
 * Response wrapping an Order. Success is true for a non-null order and false for null, so callers
 * can check isSuccessful before calling getOrder.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.Order;

public class OrderResponse extends ApiResponse {
            private Order order;


    public OrderResponse(Order order) {
        this.order = order;

        if (order != null) {
            // Successful
            setSuccess(true);
        } else {
            // Failure
            setSuccess(false);
        }
    }

    public Order getOrder() {
        return order;
    }
}
