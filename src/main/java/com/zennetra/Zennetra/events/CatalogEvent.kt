package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.UserRecs

/**
 * Recommendations for one content-page scroller. identifier is the request's key (the section URL
 * plus "&recs=true"); source names where the recommendations came from, for analytics.
 */
class CatalogEvent(val identifier: String, val recommendations: UserRecs, val source: String) : BaseEvent()
