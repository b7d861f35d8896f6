package com.zennetra.Zennetra.events;

/**
 * Event created to hold the data to be posted to Google Analytics on a quantity change.
 */
public class GaQuantityChangePostEvent {
    private String mPriorQuantity;
    private String mNewQuantity;
    private String mStoreId;

    /**
     * All three values are strings, e.g. "2" and "3", so callers convert numbers before
     * constructing.
     */
    public GaQuantityChangePostEvent(String priorQuantity, String newQuantity, String storeId) {
        mPriorQuantity = priorQuantity;
        mNewQuantity = newQuantity;
        mStoreId = storeId;
    }

    public String getPriorQuantity() {
        return mPriorQuantity;
    }

    public String getNewQuantity() {
        return mNewQuantity;
    }

    public String getStoreId() {
        return mStoreId;
    }
}
