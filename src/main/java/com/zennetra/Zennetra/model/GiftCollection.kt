/*
 * Pairs a gift collection's display name with its numeric id.
 */
package com.zennetra.Zennetra.model

data class GiftCollection(val name: String, val collectionId: Int)
