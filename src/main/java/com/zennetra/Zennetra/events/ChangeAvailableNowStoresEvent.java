package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.Availability;

import java.util.List;

/**
 * Event used to change the available Now Stores
 */

public class ChangeAvailableNowStoresEvent extends BaseAvailableStoreChangeEvent {

    /**
     * Adds no state; only the type sets it apart from the scheduled and shipping variants.
     */
    public ChangeAvailableNowStoresEvent(List<Availability> availableStores, int variantId) {
        super(availableStores, variantId);
    }
}
