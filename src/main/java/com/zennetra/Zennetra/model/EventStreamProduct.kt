/*
 * Describes one product inside an event; every field except is_sponsored is nullable, so callers
 * may leave any detail out.
 */
package com.zennetra.Zennetra.model

data class EventStreamProduct(val id: String?,
                              val name: String?,
                              val brand: String?,
                              val category: String?,
                              val variant: String?,
                              val price: String?,
                              val cd7: String?,
                              val quantity: Number?,
                              val totalIndex: Number? = -1,
                              val is_sponsored: Boolean)
