/*
 * Carries one fulfillment type as an int, set once in the constructor, for a tracking update.
 */
package com.zennetra.Zennetra.events;

public class PostAvailableStoreUpdateForTracking {

    private int mFulFillmentType;

    public PostAvailableStoreUpdateForTracking(int fulfillmentType) {
        mFulFillmentType = fulfillmentType;
    }

    public int getFulFillmentType() {
        return mFulFillmentType;
    }
}
