/*
 * Captures the generic type List<Facet> so Gson can deserialize JSON into a facet list.
 */
package com.zennetra.Zennetra.activities.main.tabs

import com.zennetra.Zennetra.model.Facet
import com.google.gson.reflect.TypeToken

internal class FacetListTypeToken : TypeToken<List<Facet>>()
