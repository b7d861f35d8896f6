package com.zennetra.Zennetra.injection;

import com.zennetra.Zennetra.CatalogApi;
import com.zennetra.Zennetra.ZennetraApiClient;

/**
 * Module of both graphs. The one service that BaseServiceModule keeps is made as a ZennetraApiClient,
 * so the Hilt graph (ZennetraApiClient) and the older graph (CatalogApi) share it.
 */
@dagger.Module
public class ZennetraServiceModule extends BaseServiceModule {
    @Override
    @dagger.Provides
    ZennetraApiClient provideZennetraService() {
        return (ZennetraApiClient) reuseOrCreateService();
    }

    @Override
    protected CatalogApi reuseOrCreateService() {
        if (mZennetraService == null) {
            mZennetraService = new ZennetraApiClient();
        }
        return mZennetraService;
    }
}
