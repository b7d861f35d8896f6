/*
 * Pairs a cart item with whether it is selected.
 */
package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.CartItem

class CartItemSelection(val cartItem: CartItem, val selected: Boolean)
