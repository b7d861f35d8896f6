/*
 * Checks the brand page's minimum app version, builds BrandContent and reports it, then starts
 * follow-up requests for featured product items and for the brand's catalog. Each follow-up
 * reports to its own callback, so the content callback is invoked before any of them is sent. A
 * missing page or a rejected version reports failure and starts no follow-up requests.
 */
package com.zennetra.Zennetra.api

import app.pelretro.BrandPageQuery
import com.zennetra.Zennetra.model.BrandContent
import com.zennetra.Zennetra.model.CatalogItem
import com.zennetra.Zennetra.model.CatalogResponse
import com.zennetra.Zennetra.model.Facet
import com.zennetra.Zennetra.util.Tools

class BrandPageSuccessListener(private val contentListener: ZennetraAPI.RequestCallback<BrandContent>,
                               private val api: ZennetraAPI,
                               private val catalogItemsListener: ZennetraAPI.RequestCallback<CatalogResponse>,
                               private val brandId: Int,
                               private val featuredProductListener: ZennetraAPI.RequestCallback<CatalogItem>): ZennetraAPI.RequestCallback.SuccessListener<BrandPageQuery.Data> {
            override fun onSuccess(d: BrandPageQuery.Data?) {
                d?.enhancedBrandPage?.let {brandPage ->
                    val v = brandPage.min_android_version ?: ""
                    // Reject the page when it requires a newer app version
                    if (!v.isEmpty() && Tools.compareVersion("4.20.6", v) < 0) {
                        contentListener.failure.onError(ZennetraAPI.ZennetraError("Version 4.20.6 must update to $v"))
                    } else {
                        val content = BrandContent.buildBrandPage(brandPage)
                        contentListener.success.onSuccess(content)
                        // One catalogItem request is sent per featured product that has an item
                        // ID; products without one are skipped.
                        content.components.filterIsInstance<BrandContent.FeaturedProduct>().forEach { product ->
                            product.catalogItemId?.let {
                                api.catalogItem(it, featuredProductListener)
                            }
                        }
                        // Requests the catalog filtered by a single facet named bid set to the
                        // brand ID; results go to catalogItemsListener.
                        api.facetedCatalog(CatalogResponse().apply { facets = arrayListOf(Facet("bid", "$brandId")) }, callback = catalogItemsListener)
                    }
                } ?: run {
                    contentListener.failure.onError(ZennetraAPI.ZennetraError("Null brand page for ID ${brandId}"))
                }
            }
}
