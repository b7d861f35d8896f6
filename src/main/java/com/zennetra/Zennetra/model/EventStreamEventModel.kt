/*
 * Describes one event-stream record: callers must supply only type and timestamp, and every other
 * attribute defaults to null.
 */
package com.zennetra.Zennetra.model

/**
 * Holder type for all events
 */
data class EventStreamEventModel(val type: String?,
                                 val timestamp: String?,
                                 val category: String? = null,
                                 val action: String? = null,
                                 val productAction: String? = null,
                                 val label: String? = null,
                                 val value: Number? = null,
                                 val screenName: String? = null,
                                 val ecommerce: EventStreamEcommerceRollUp? = null,
                                 val eventstreamEcommerce: EventStreamEcommerce? = null,
                                 val eventstreamAdvertising: EventStreamAdvertising? = null,
                                 val campaign: EventStreamCampaignModel? = null,
                                 val yourStore: EventStreamYourStore? = null) {
    /**
     * Because this is declared outside the constructor, equals, hashCode, copy and toString ignore
     * it, and a copied event starts at false.
     */
    var flushed: Boolean = false

    /**
     * Store IDs are carried as one nullable string, while the three flags must always be given.
     */
    data class EventStreamYourStore(val yourStoreEligible: Boolean,
                                    val yourStoreActive: Boolean,
                                    val yourStoreIDs: String? = null,
                                    val moreStoresAvailable: Boolean)
}
