/*
 * Holds one CartItem, fixed at construction and returned by getCartItem.
 */
package com.zennetra.Zennetra.events;

import com.zennetra.Zennetra.model.CartItem;

public class CartItemHolder {

    private CartItem cartItem;

    public CartItemHolder(CartItem cartItem) {
        this.cartItem = cartItem;
    }

    public CartItem getCartItem() {
        return cartItem;
    }
}
