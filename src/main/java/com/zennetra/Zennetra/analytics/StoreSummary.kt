/*
 * Plain holder of a store's display strings and optional ETA model.
 */
package com.zennetra.Zennetra.analytics

import com.zennetra.Zennetra.model.EtaModel

class StoreSummary(
    val storeId: String,
    val rating: String,
    val price: String,
    val min: String,
    val fee: String,
    val etaModel: EtaModel?
)
