package com.zennetra.Zennetra.repository

import af.c_2

/**
 * Each Int key maps to an item that may be null.
 */
data class RealtimeAddToCartItems(
    @c_2("catalog_items") val catalogItems: Map<Int, CartItem?>,
    @c_2("client") val client: String
) {
    data class CartItem(
        val price: Double,
        val quantity: Int
    )
}
