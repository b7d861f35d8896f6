package com.zennetra.Zennetra.injection;

import com.zennetra.Zennetra.api.BaseZennetraApiModule;
import com.zennetra.Zennetra.api.ZennetraAPI;

/**
 * Module of both graphs: the Hilt graph calls provideZennetraApi, the older graph provideZennetraAPI.
 * Both return the one ZennetraAPI that BaseZennetraApiModule keeps.
 */
@dagger.Module
public class ZennetraApiModule extends BaseZennetraApiModule {
    @dagger.Provides
    public ZennetraAPI provideZennetraApi() {
        return reuseOrCreateZennetraAPI();
    }
}
