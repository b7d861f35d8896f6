package com.zennetra.Zennetra.model

import af.c_2

/**
 * Pairs one variant id with the stores returned for it.
 */
data class StoreSortResponseVariant(
    @c_2("variant_id")
    val variantId: Int,
    @c_2("stores")
    val stores: List<StoreSortResponseStore>
)
