package com.zennetra.Zennetra.model

import af.c_2

/**
 * Variants are read from the "variants_available" key, not "variants".
 */
data class StoreSortResponseWrapper(
    @c_2("variants_available")
    val variants: List<StoreSortResponseVariant>
)
