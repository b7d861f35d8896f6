/*
 * Carries order-level figures for a product action; each is nullable so partial transaction data
 * can still be built.
 */
package com.zennetra.Zennetra.model

data class EventStreamProductAction(val transactionId: String?,
                                    val storeName: String?,
                                    val orderTotal: Number?,
                                    val tax: Number?,
                                    val deliveryFee: Number?)
