/*
 * Carries a CancelRescheduleModel. Success is true only when the model is non-null, so a null
 * model gives a failed event whose getModel() returns null.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.CancelRescheduleModel;

public class CancelRescheduleEvent extends BaseEvent {
    private CancelRescheduleModel mModel;

    public CancelRescheduleEvent(CancelRescheduleModel model) {
        mModel = model;
        if (mModel != null) {
            setSuccess(true);
        } else {
            setSuccess(false);
        }
    }

    public CancelRescheduleModel getModel() {
        return mModel;
    }
}
