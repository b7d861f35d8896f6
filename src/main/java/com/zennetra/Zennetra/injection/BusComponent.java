package com.zennetra.Zennetra.injection;

import e.p.a.b;

/**
 * Dagger component that provides a single shared bus instance.
 */
public interface BusComponent {
    /**
     * Provide bus.
     *
     * @return the bus
     */
    b provideBus();
}
