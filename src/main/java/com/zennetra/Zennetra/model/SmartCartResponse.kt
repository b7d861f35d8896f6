/*
 * A cart-pricing answer that Gson builds from snake_case JSON keys. It holds totals and savings,
 * one store with its rating, delivery details, ETAs and the cart items.
 */
package com.zennetra.Zennetra.model

import com.google.gson.annotations.SerializedName

/**
 * deliveryType falls back to 0 and etas to emptyEta() when Kotlin callers leave them out.
 */
data class SmartCartResponse(
    @SerializedName("total_price")
    val totalPrice: Double,
    @SerializedName("target_price")
    val targetPrice: Double,
    @SerializedName("total_savings")
    val totalSaving: Double,
    @SerializedName("store")
    val store: Store,
    @SerializedName("delivery_type")
    val deliveryType: Int = 0,
    @SerializedName("store_rating")
    val storeRating: StoreRating,
    @SerializedName("etas")
    val etas: EtaModel? = emptyEta(),
    @SerializedName("earliest_delivery_window")
    val earliestDeliveryWindow: DeliveryWindow,
    @SerializedName("cart_items")
    val cartItems: List<CartItem>
)
