/*
 * Holds one event record as an immutable data class whose only required arguments are the
 * timestamp and cart contents, with nested classes for the store, campaign and cart parts it can
 * carry.
 */
package com.zennetra.Zennetra.model

data class EventStreamEvent(
    val type: String = "event",
    val timestamp: String,
    val category: String? = null,
    val action: String? = null,
    val productAction: String? = null,
    val label: String? = null,
    val value: Number? = null,
    val screenName: String? = null,
    var eventstreamEcommerce: EventStreamEcommerce? = null,
    val eventstreamAdvertising: EventStreamAdvertising? = null,
    val campaign: CampaignModel? = null,
    val yourStore: YourStore? = null,
    val cartContents: List<CartContent>,
    var ecommerce: EventStreamEcommerceRollUp? = null
) {
    /**
     * Declared in the body, not the constructor, so it is left out of equals, hashCode, copy and
     * toString and starts false on every copy.
     */
    var flushed = false

    data class YourStore(
        val yourStoreEligible: Boolean,
        val yourStoreActive: Boolean,
        val yourStoreIDs: String? = null,
        val moreStoresAvailable: Boolean
    )
    /**
     * Every field is nullable but has no default, so each must be passed.
     */
    data class CampaignModel(
        val type: String?,
        val utm_source: String?,
        val utm_medium: String?,
        val utm_campaign: String?,
        val utm_content: String?,
        val utm_term: String?,
        val gclid: String?
    )

    /**
     * Each field may be null, so read each one with a null check.
     */
    data class CartContent(
        val brand_id: String?,
        val item: String?,
        val price: Double?,
        val quantity: Int?,
        val store_id: String?,
        val store_item_id: String?,
        val variant_id: String?
    )
}
