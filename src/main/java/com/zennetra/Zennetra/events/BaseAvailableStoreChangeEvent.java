/*
 * Holds a list of Availability entries and a variant ID for subclasses. The list reference is
 * stored as given, so later changes to the caller's list show through getAvailableStores().
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.Availability;

import java.util.List;

public class BaseAvailableStoreChangeEvent {

    private List<Availability> mAvailableStores;
    private int mVariantId;

    public BaseAvailableStoreChangeEvent(List<Availability> availableStores, int variantId) {
        mAvailableStores = availableStores;
        mVariantId = variantId;
    }

    public List<Availability> getAvailableStores() {
        return mAvailableStores;
    }

    public int getVariantId() {
        return mVariantId;
    }
}
