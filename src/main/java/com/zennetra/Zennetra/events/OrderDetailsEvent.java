/*
 * Wraps a fetched order and marks the event successful only when that order is non-null, so a null
 * order signals failure.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.Order;

public class OrderDetailsEvent extends BaseEvent {

    private Order mOrder;

    public OrderDetailsEvent(Order order){
        mOrder = order;

        if(mOrder != null){
            setSuccess(true);
        }else{
            setSuccess(false);
        }
    }

    public Order getOrder(){
        return mOrder;
    }
}
