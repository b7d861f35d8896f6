/*
 * Pairs a category ID with its CatalogModel in public, mutable fields. Success defaults to true.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.CatalogModel;

public class CatalogUpdateEvent extends BaseEvent {

    public CatalogModel catalog;
    public int category;

    public CatalogUpdateEvent(int category, CatalogModel catalog){
        this.category = category;
        this.catalog = catalog;
    }
}
