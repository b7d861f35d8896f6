package com.zennetra.Zennetra.injection;

import com.zennetra.Zennetra.CatalogApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * The type Base service module provide zennetra service factory.
 */
public final class BaseServiceModule_ProvideZennetraServiceFactory implements Factory<CatalogApi> {
    private final BaseServiceModule module;

    /**
     * Instantiates a new Base service module provide zennetra service factory.
     *
     * @param module the module
     */
    public BaseServiceModule_ProvideZennetraServiceFactory(BaseServiceModule module) {
        this.module = module;
    }

    @Override
    public CatalogApi get() {
        // No caching happens here: each get() asks the module again. Single-instance behaviour
        // comes from the static field or the component's DoubleCheck.
        return provideZennetraService(this.module);
    }

    /**
     * Create base service module provide zennetra service factory.
     *
     * @param module the module
     * @return the base service module provide zennetra service factory
     */
    public static BaseServiceModule_ProvideZennetraServiceFactory create(BaseServiceModule module) {
        return new BaseServiceModule_ProvideZennetraServiceFactory(module);
    }

    /**
     * Provide zennetra service catalog api.
     *
     * @param instance the instance
     * @return the catalog api
     */
    public static CatalogApi provideZennetraService(BaseServiceModule instance) {
        // The module's method can be overridden, so a subclass returning null is stopped here with
        // a NullPointerException carrying this message.
        return Preconditions.checkNotNull(instance.provideZennetraService(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
