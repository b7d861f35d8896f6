package com.zennetra.Zennetra.injection;

import com.squareup.otto.Bus;

/**
 * Dagger component that provides a single shared bus instance.
 */
public interface BusComponent {
    /**
     * Provide bus.
     *
     * @return the bus
     */
    Bus provideBus();
}
