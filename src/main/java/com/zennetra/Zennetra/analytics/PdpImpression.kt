/*
 * Holds a store ID, rating, price, min and fee, all kept as strings.
 */
package com.zennetra.Zennetra.analytics

class PdpImpression (val storeId: String, val rating: String, val price: String, val min: String, val fee: String)
