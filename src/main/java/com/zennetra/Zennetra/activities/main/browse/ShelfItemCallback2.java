/*
 * Two-argument Kotlin function that calls the owner's onShelfItemViewed with the key fixed at
 * construction. It casts the index to Integer and the item to Impressionable, so other argument
 * types throw, and it returns null.
 */
package com.zennetra.Zennetra.activities.main.browse;

import com.zennetra.Zennetra.analytics.Impressionable;

import kotlin.jvm.functions.Function2;

public final class ShelfItemCallback2 implements Function2 {
    public final String key;
    public final SearchFragment owner;

    public ShelfItemCallback2(SearchFragment owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final Object invoke(Object index, Object item) {
        owner.onShelfItemViewed(key, (Integer) index, (Impressionable) item);
        return null;
    }
}
