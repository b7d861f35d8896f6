/*
 * Wraps a store order returned from a reschedule, and marks success only when that order is
 * non-null.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.StoreOrder;

public class RescheduleEvent extends BaseEvent {
    private StoreOrder mModel;

    public RescheduleEvent(StoreOrder model){
        mModel = model;

        if(mModel != null){
            setSuccess(true);
        }else{
            setSuccess(false);
        }
    }

    public StoreOrder getModel(){
        return mModel;
    }
}
