/*
 * Loads one catalog page by sending one repository request per section in parallel and merging the
 * results into a single result for the grid fragment. Mode 1 fetches facets and items at the same
 * time, and any other mode fetches only items. The items request decides the outcome. A payload
 * from it is published with facets picked from the fresh and current lists, and a failure is
 * published as a Left that wraps the error.
 */
package com.zennetra.Zennetra.activities.main.tabs

import com.zennetra.Zennetra.model.CatalogResponse
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.util.Either
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.loadCompleteCatalogPage(
  mode: Int,
  f: CatalogGridFragment,
  request: CatalogResponse,
  appliedDataOnly: Boolean,
  loadKey: String,
  provenanceCategoryId: String,
  totalProductOptionsCount: String,
  currentProductOptionsLoadingId: String,
  currentProductOptionsInFocus: String,
  total_weeks_search: String,
  total_days_search: String,
  currentFacets: List<Facet>,
) {
  // Only mode 1 adds a facets request. For example, mode 0 gives a single ITEMS request, so
  // facetPayload stays null and the current facets are reused.
  val sections =
    if (mode == 1) {
      listOf(
        CatalogGridFragment.CatalogSection.FACETS,
        CatalogGridFragment.CatalogSection.ITEMS,
      )
    } else {
      listOf(CatalogGridFragment.CatalogSection.ITEMS)
    }
  val deferredResults =
    sections.map { sectionType ->
      async {
        // Each result is paired with its section so it can be routed after awaitAll. The boolean
        // argument is true only for the ITEMS request.
        sectionType to
          f.productRepository().getFacetedCatalog(
            request,
            sectionType == CatalogGridFragment.CatalogSection.ITEMS,
            null,
            null,
            appliedDataOnly,
            null,
            mode,
            f.isPdpProductAds(),
            loadKey,
            provenanceCategoryId,
            totalProductOptionsCount,
            currentProductOptionsLoadingId,
            currentProductOptionsInFocus,
            total_weeks_search,
            total_days_search,
          )
      }
    }

  var facetPayload: CatalogResponse? = null
  var resultPayload: CatalogResponse? = null
  var itemsError: Any? = null

  deferredResults.awaitAll().forEach { (sectionType, appendResult) ->
    when (sectionType) {
      // A failed facets request is dropped silently, and only an items failure changes the
      // outcome.
      CatalogGridFragment.CatalogSection.FACETS ->
        (appendResult as? Either.Right)?.let { facetPayload = it.value }
      CatalogGridFragment.CatalogSection.ITEMS ->
        when (appendResult) {
          is Either.Right -> resultPayload = appendResult.value
          is Either.Left -> {
            // The error is kept to build the published exception, and it becomes the cause only if
            // it is a Throwable.
            itemsError = appendResult.error
            timber.log.Timber.tag("Catalog").d("%s", appendResult.error.toString())
          }
        }
    }
  }

  val mergedAppend = resultPayload
  // A result is published as success only when there is an items payload, so facets alone never
  // publish one.
  if (mergedAppend != null) {
    val payloadItems = mergedAppend.catalogItems

    val payloadFacets = facetPayload?.facets
    // Prefer freshly loaded facets; fall back to the current ones when the page has no items or no facets came back
    if (!payloadFacets.isNullOrEmpty()) {
      // Each branch builds a new ArrayList, so the payload never holds the caller's currentFacets
      // list itself.
      mergedAppend.facets =
        if (payloadItems.isNullOrEmpty()) {
          ArrayList(currentFacets)
        } else {
          ArrayList(payloadFacets)
        }
    } else if (currentFacets.isNotEmpty()) {
      mergedAppend.facets = ArrayList(currentFacets)
    }

    CatalogGridFragment.publishCatalogResult(f, Either.Right(mergedAppend))
  } else {
    // This branch runs when items gave no payload. If no error was recorded, the exception has a
    // null message and no cause.
    CatalogGridFragment.publishCatalogResult(
      f,
      Either.Left(Exception(itemsError?.toString(), itemsError as? Throwable)),
    )
  }
}
