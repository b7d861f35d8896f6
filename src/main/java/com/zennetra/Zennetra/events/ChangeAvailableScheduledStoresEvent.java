package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.Availability;

import java.util.List;

/**
 * Event used to change the available Scheduled Stores
 */

public class ChangeAvailableScheduledStoresEvent extends BaseAvailableStoreChangeEvent {

    /**
     * Adds no state; only the type sets it apart from the now and shipping variants.
     */
    public ChangeAvailableScheduledStoresEvent(List<Availability> availableStores, int variantId) {
        super(availableStores, variantId);
    }
}
