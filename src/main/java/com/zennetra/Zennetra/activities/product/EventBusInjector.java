package com.zennetra.Zennetra.activities.product;

import l0.o.a.b;

public final class EventBusInjector {
    /**
     * Writes the bus into the fragment's package-visible bus field directly.
     */
    public static void injectBus(AvailableStoresFragment injected, b settings){
        injected.bus=settings;
    }
}
