/*
 * Holds nullable cart items and receipt lines; only the cart items are publicly readable.
 */
package com.zennetra.Zennetra.events

import com.zennetra.Zennetra.model.CartItem
import com.zennetra.Zennetra.model.ReceiptLine

class CartReceipt(val cartItems: List<CartItem>?, private val receiptLines: List<ReceiptLine>?)
