package com.zennetra.Zennetra.repository

import af.c_2

/**
 * The ids default to empty, but client must always be given.
 */
data class RealtimeItemIds(
    @c_2("catalog_item_ids") val catalogItemIds: List<Int> = emptyList(),
    @c_2("client") val client: String
)
