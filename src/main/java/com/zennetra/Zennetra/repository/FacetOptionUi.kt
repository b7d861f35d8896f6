/*
 * Pairs a selected facet option with its facet's type and key for building filter parameters.
 */
package com.zennetra.Zennetra.repository

import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.model.FacetType

data class FacetOptionUi(
    val option: Facet.Option,
    val type: FacetType,
    val facetKey: String
)
