/*
 * Static setters that write the Otto bus, ZennetraAPI and ZennetraApiClient straight into an App's
 * fields, overwriting them without any null check.
 */
package com.zennetra.Zennetra;

import com.zennetra.Zennetra.api.ZennetraAPI;

import com.squareup.otto.Bus;

public final class AppFieldInjector {

    public static void injectBus(App instance, Bus bus) {
        instance.bus = bus;
    }

    public static void injectApi(App instance, ZennetraAPI api) {
        instance.api = api;
    }

    public static void injectServices(App instance, ZennetraApiClient apiClient) {
        instance.apiClient = apiClient;
    }
}
