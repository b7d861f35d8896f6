/*
 * Exposes a CatalogModel through the public field fsm. Success defaults to true.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.CatalogModel;

public class FacetedSearchResultEvent extends BaseEvent {

    public CatalogModel fsm;

    public FacetedSearchResultEvent(CatalogModel fsm) {
        this.fsm = fsm;
    }

}
