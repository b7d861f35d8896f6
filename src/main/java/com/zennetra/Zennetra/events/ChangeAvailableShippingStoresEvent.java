package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.Availability;

import java.util.List;

/**
 * Event used to change the available Shipping Stores
 */

public class ChangeAvailableShippingStoresEvent extends BaseAvailableStoreChangeEvent {

    /**
     * Adds no state; only the type sets it apart from the now and scheduled variants.
     */
    public ChangeAvailableShippingStoresEvent(List<Availability> availableStores, int variantId) {
        super(availableStores, variantId);
    }
}
