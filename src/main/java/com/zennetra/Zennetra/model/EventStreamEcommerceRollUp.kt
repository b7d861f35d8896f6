/*
 * Carries one rolled-up ecommerce event with its product action and products; every field is
 * optional.
 */
package com.zennetra.Zennetra.model

import java.util.ArrayList

/**
 * All properties default to null, and value takes any Number, so whole and decimal amounts fit.
 */
data class EventStreamEcommerceRollUp(
    val action: String? = null,
    val label: String? = null,
    val value: Number? = null,
    val productAction: EventStreamProductAction? = null,
    val products: ArrayList<EventStreamProduct>? = null,
    val impressionsList: String? = null,
    val yourStoreActive: Boolean? = null,
    val yourStoreIDs: String? = null
)
