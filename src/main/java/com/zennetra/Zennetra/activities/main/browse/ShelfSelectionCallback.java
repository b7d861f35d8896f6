/*
 * Callback bound to a SavedItemsFragment and a key. Its i method calls onGridItemView with the
 * index cast to Integer and the item cast to Impressionable, then returns null.
 */
package com.zennetra.Zennetra.activities.main.browse;

import com.zennetra.Zennetra.analytics.Impressionable;

import kotlin.w.c.p;

public final class ShelfSelectionCallback implements p {
    public final String key;
    public final SavedItemsFragment owner;

    public ShelfSelectionCallback(SavedItemsFragment owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final Object i(Object index, Object item) {
        owner.onGridItemView(key, (Integer) index, (Impressionable) item);
        return null;
    }
}
