/*
 * Matches display items that are loading placeholders, either the progress row or the
 * loading-error row.
 */
package com.zennetra.Zennetra.activities.main.tabs

import com.zennetra.Zennetra.util.CatalogDisplayItem

internal val LoadingItemPredicate =
  { it: CatalogDisplayItem ->
    it is CatalogDisplayItem.LoadingProgressUi || it is CatalogDisplayItem.LoadingErrorUi
  }
