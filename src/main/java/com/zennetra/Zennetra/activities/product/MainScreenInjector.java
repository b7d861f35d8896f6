/*
 * Static setters that write ProductDetailFragment's API, loader and event bus fields directly.
 * Each one takes the fragment and the value, and replaces whatever the field held before.
 */
package com.zennetra.Zennetra.activities.product;

import com.zennetra.Zennetra.api.ZennetraAPI;
import com.zennetra.Zennetra.ZennetraApiClient;

import com.squareup.otto.Bus;

public final class MainScreenInjector {
    public static void injectApi(ProductDetailFragment injectedInstance, ZennetraAPI api){
        injectedInstance.zennetraApi=api;
    }
    /**
     * The ZennetraApiClient is stored in productLoader.
     */
    public static void injectSettings(ProductDetailFragment injected, ZennetraApiClient settings){
        injected.productLoader=settings;
    }
    public static void injectBus(ProductDetailFragment injected, Bus settings){
        injected.eventBus=settings;
    }
}
