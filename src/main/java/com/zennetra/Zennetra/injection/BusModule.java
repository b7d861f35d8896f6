package com.zennetra.Zennetra.injection;

import com.squareup.otto.Bus;

/**
 * Provides the app's one Otto bus. Every way code asks for a bus (DaggerBusComponent, the Hilt graph's
 * getBus(), BusModule_ProvideBusFactory) ends here, so all of them share the same instance.
 */
@dagger.Module
public class BusModule {
    public static final BusModule INSTANCE = new BusModule();

    private static final Bus BUS = new Bus();

    @dagger.Provides
    public Bus provideBus() {
        return BUS;
    }
}
