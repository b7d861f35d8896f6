/*
 * Lowercases a facet's label in the default locale, and a null label becomes an empty string.
 */
package com.zennetra.Zennetra.activities.main.tabs

import com.zennetra.Zennetra.model.Facet
import java.util.Locale

internal val FacetLabelFormatter = { it: Facet ->
    it.label?.lowercase(Locale.getDefault()) ?: "" }
