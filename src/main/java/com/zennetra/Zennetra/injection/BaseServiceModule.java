package com.zennetra.Zennetra.injection;

import com.zennetra.Zennetra.CatalogApi;

/**
 * The type Base service module.
 */
public class BaseServiceModule {

    /**
     * The M zennetra service.
     */
    protected static CatalogApi mZennetraService;

    /**
     * Instantiates a new Base service module.
     */
    public BaseServiceModule() {    }

    /**
     * Provide zennetra service catalog api.
     *
     * @return the catalog api
     */
    CatalogApi provideZennetraService() {
        return reuseOrCreateService();
    }

    /**
     * Reuse or create service catalog api.
     *
     * @return the catalog api
     */
    protected CatalogApi reuseOrCreateService() {
        // The field is static, so the first call creates the CatalogApi and every module instance
        // afterwards returns that same object.
        if (mZennetraService == null) {
            mZennetraService = new CatalogApi();
        }

        return mZennetraService;
    }

}
