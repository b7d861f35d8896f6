package com.zennetra.Zennetra.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * The type Base zennetra api module provide zennetra api factory.
 */
public final class BaseZennetraApiModule_ProvideZennetraAPIFactory implements Factory<ZennetraAPI> {
    private final BaseZennetraApiModule module;

    /**
     * Instantiates a new Base zennetra api module provide zennetra api factory.
     *
     * @param module the module
     */
    public BaseZennetraApiModule_ProvideZennetraAPIFactory(BaseZennetraApiModule module) {
        this.module = module;
    }

    @Override
    public ZennetraAPI get() {
        // Calls the module on every get(). Sharing one ZennetraAPI comes from the DoubleCheck
        // wrapper that the injection component puts around this factory.
        return provideZennetraAPI(this.module);
    }

    /**
     * Create base zennetra api module provide zennetra api factory.
     *
     * @param module the module
     * @return the base zennetra api module provide zennetra api factory
     */
    public static BaseZennetraApiModule_ProvideZennetraAPIFactory create(BaseZennetraApiModule module) {
        return new BaseZennetraApiModule_ProvideZennetraAPIFactory(module);
    }

    /**
     * Provide zennetra api zennetra api.
     *
     * @param instance the instance
     * @return the zennetra api
     */
    public static ZennetraAPI provideZennetraAPI(BaseZennetraApiModule instance) {
        // A null from the module's provideZennetraAPI fails here with a NullPointerException
        // carrying this message, instead of reaching an injection site.
        return Preconditions.checkNotNull(instance.provideZennetraAPI(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
