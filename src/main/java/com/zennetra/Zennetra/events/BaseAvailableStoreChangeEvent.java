package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.kt_Availability;

import java.util.List;

/**
 * Holds the store list by reference, not a copy, so later changes to the caller's list show
 * through.
 */
public class BaseAvailableStoreChangeEvent {

    private List<kt_Availability> mAvailableStores;
    private int mVariantId;

    public BaseAvailableStoreChangeEvent(List<kt_Availability> availableStores, int variantId) {
        mAvailableStores = availableStores;
        mVariantId = variantId;
    }

    public List<kt_Availability> getAvailableStores() {
        return mAvailableStores;
    }

    public int getVariantId() {
        return mVariantId;
    }
}
