package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.CatalogModel

/**
 * An event that contains new catalog data.
 *
 * @param catalogModel the model containing catalog data
 * @param identifier the identifier of the update
 */
data class BrowseCatalogUpdateEvent(val catalogModel: CatalogModel, val identifier: String) :
    BaseEvent()
