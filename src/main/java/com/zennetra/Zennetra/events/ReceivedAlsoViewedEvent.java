/*
 * Carries a list of catalog items for an also-viewed section; the list is kept as passed and the
 * success state is never set here.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.CatalogItem;

import java.util.List;

public class ReceivedAlsoViewedEvent extends BaseEvent {

    private List<CatalogItem> mAlsoViewedList;

    public ReceivedAlsoViewedEvent(List<CatalogItem> alsoViewedList) {
        mAlsoViewedList = alsoViewedList;
    }

    public List<CatalogItem> getAlsoViewedList() {
        return mAlsoViewedList;
    }
}
