/*
 * Stores the given Otto bus in an AvailableStoresFragment by writing its bus field directly.
 */
package com.zennetra.Zennetra.activities.product;

import com.squareup.otto.Bus;

public final class EventBusInjector {
    public static void injectBus(AvailableStoresFragment injected, Bus settings){
        injected.bus=settings;
    }
}
