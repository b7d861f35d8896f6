package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.CatalogItem

/**
 * The catalog items of one content-page scroller section; identifier is the section's URL.
 */
class ContentScrollerUpdateEvent(val identifier: String, val catalogItems: ArrayList<CatalogItem>) : BaseEvent()
