/*
 * Holds upsell state: items by id, pairs linking an upsold item to its original, and a fixed
 * price-tier lookup. The getters return the live maps, so callers see and can change the same
 * state that clear() empties.
 */
package com.zennetra.Zennetra.activities.upsell

import com.zennetra.Zennetra.model.CartItem

class UpsellTracker {
    private val upsellItems = HashMap<Int, CartItem>()
    private val upsellPairs = HashMap<Int, Pair<CartItem, CartItem>>()
    private val priceTiers: HashMap<Double, Double> = hashMapOf(50.0 to 200.0,
                                                                200.0 to 750.0,
                                                                375.0 to 750.0,
                                                                750.0 to 1.75,
                                                                1.0 to 1.75)


    fun putUpsellItem(itemId: Int, item: CartItem) {
        upsellItems[itemId] = item
    }

    fun putUpsellPair(originalItem: CartItem, upsoldItem: CartItem) {
        // Keyed by the upsold item's id, with the pair ordered upsold first and original second,
        // the reverse of the argument order.
        upsellPairs[upsoldItem.itemId] = Pair(upsoldItem, originalItem)
    }

    fun clear() {
        upsellItems.clear()
        upsellPairs.clear()
    }

    fun getUpsellItems(): HashMap<Int, CartItem> {
        return upsellItems
    }

    fun getPriceTier(startingPrice: Double): Double? {
        // Exact key match on the Double: 50.0 gives 200.0, while 51.0 gives null.
        return priceTiers[startingPrice]
    }

    fun getUpsellPairs(): HashMap<Int, Pair<CartItem, CartItem>> {
        return upsellPairs
    }
}
