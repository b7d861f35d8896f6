package com.zennetra.Zennetra.activities.product;

import com.zennetra.Zennetra.api.ZennetraAPI;

public final class ZennetraApiInjector {
    /**
     * Writes the package-visible zennetraApi field of the fragment directly.
     */
    public static void injectApi(ProductReviewsFragment injectedInstance, ZennetraAPI api){
        injectedInstance.zennetraApi=api;
    }
}
