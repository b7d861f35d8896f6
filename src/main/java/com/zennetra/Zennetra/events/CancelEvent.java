/*
 * Carries a StoreOrder. Success is set from whether the order is non-null, so passing null marks
 * the event as failed.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.StoreOrder;

public class CancelEvent extends BaseEvent {
    private StoreOrder mModel;

    public CancelEvent(StoreOrder model) {
        mModel = model;
        if (mModel != null) {
            setSuccess(true);
        } else {
            setSuccess(false);
        }
    }

    public StoreOrder getModel() {
        return mModel;
    }
}
