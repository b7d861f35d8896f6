/*
 * Wraps a CatalogItem. Success stays at BaseEvent's default of true even when the item passed in
 * is null.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.CatalogItem;

public class CatalogItemRetrievedEvent extends BaseEvent {

    private CatalogItem mCatalogItem;

    public CatalogItemRetrievedEvent(CatalogItem catalogItem){
        mCatalogItem = catalogItem;
    }

    public CatalogItem getCatalogItem() {
        return mCatalogItem;

    }

}
