/*
 * Reports a Tools.FulfillmentType. Success is always true, set explicitly after super() has
 * already set it.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.util.Tools;

public class DeliveryModeUpdateEvent extends BaseEvent {
    private Tools.FulfillmentType mFulfillmentType;

    public DeliveryModeUpdateEvent(Tools.FulfillmentType fulfillmentType) {
        super();
        mFulfillmentType = fulfillmentType;
        setSuccess(true);
    }

    public Tools.FulfillmentType getFulfillmentType() {
        return mFulfillmentType;
    }
}
