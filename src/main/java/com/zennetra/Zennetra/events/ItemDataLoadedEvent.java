/*
 * Carries one catalog item ID, set in the constructor and read through a getter.
 */
package com.zennetra.Zennetra.events;

public class ItemDataLoadedEvent {

    private int mCatalogItemId;

    public ItemDataLoadedEvent(int catalogItemId) {
        this.mCatalogItemId = catalogItemId;
    }

    public int getCatalogItemId() {
        return mCatalogItemId;
    }
}
