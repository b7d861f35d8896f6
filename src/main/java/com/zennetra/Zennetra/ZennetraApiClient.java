package com.zennetra.Zennetra;

import com.squareup.otto.Bus;

/**
 * The name the Hilt graph and newer screens give ZennetraService; it does all the work.
 */
public class ZennetraApiClient extends CatalogApi {

    /**
     * Application-level entry point to the event bus.
     */
    public interface BusComponent {
        Bus getBus();
    }
}
