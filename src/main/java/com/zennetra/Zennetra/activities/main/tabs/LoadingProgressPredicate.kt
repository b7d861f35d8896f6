/*
 * Matches only the loading progress row and rejects the loading-error row.
 */
package com.zennetra.Zennetra.activities.main.tabs

import com.zennetra.Zennetra.util.CatalogDisplayItem

internal val LoadingProgressPredicate =
    { it: CatalogDisplayItem -> it is CatalogDisplayItem.LoadingProgressUi }
