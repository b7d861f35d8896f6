/*
 * Gson payload mapping catalog item ids to nullable cart entries of price and quantity, tagged
 * with a client string.
 */
package com.zennetra.Zennetra.repository

import com.google.gson.annotations.SerializedName

data class RealtimeAddToCartItems(
    @SerializedName("catalog_items") val catalogItems: Map<Int, CartItem?>,
    @SerializedName("client") val client: String
) {
    data class CartItem(
        val price: Double,
        val quantity: Int
    )
}
