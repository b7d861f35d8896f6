package com.zennetra.Zennetra.api;

import dagger.MembersInjector;

/**
 * The type Zennetra api members injector.
 */
public final class ZennetraAPI_MembersInjector implements MembersInjector<ZennetraAPI> {
    /**
     * Instantiates a new Zennetra api members injector.
     */
    public ZennetraAPI_MembersInjector() {
    }

    /**
     * Create members injector.
     *
     * @return the members injector
     */
    public static MembersInjector<ZennetraAPI> create() {
        return new ZennetraAPI_MembersInjector();
    }

    @Override
    public void injectMembers(ZennetraAPI instance) {
        injectZennetra(instance);
    }

    /**
     * Inject zennetra.
     *
     * @param instance the instance
     */
    public static void injectZennetra(ZennetraAPI instance) {
        // Injection passes no values in. It consists only of calling Zennetra() on the instance,
        // once per injectMembers call.
        instance.Zennetra();
    }
}
