/*
 * Builds up to two Banner models from a category browse page result and reports them as one list.
 * Each banner carries this listener's category ID and placement plus its own tracking title.
 * Missing text fields, including tracking titles, become empty strings.
 */
package com.zennetra.Zennetra.api

import app.pelretro.CategoryBannerQuery
import com.zennetra.Zennetra.model.Banner
import com.zennetra.content.type.ScheduledContentPlacement

class CategoryBannerSuccessListener(
    private val categoryId: Int,
    private val contentPlacement: ScheduledContentPlacement,
    private val listener: ZennetraAPI.RequestCallback<List<Banner>>
): ZennetraAPI.RequestCallback.SuccessListener<CategoryBannerQuery.Data>  {
    override fun onSuccess(d: CategoryBannerQuery.Data?) {
        // Only a missing browse page is a failure; a page with neither banner reports an empty
        // list as success.
        d?.browse_page?.let {
            val topTitle = it.top_banner_tracking_title
            val topBanner = it.top_banner
            val secTitle = it.secondary_banner_tracking_title
            val secondaryBanner = it.secondary_banner
            val banners = arrayListOf<Banner>()
            // The top banner, when present, is added first, so a page with both yields the list
            // top then secondary.
            topBanner?.apply {
                banners.add(
                    Banner(
                        mainCopy = main_copy ?: "",
                        subCopy = sub_copy ?: "",
                        imageUrl = image_url ?: "",
                        url = url ?: "",
                        categoryId = categoryId,
                        contentPlacement = contentPlacement,
                        trackingTitle = topTitle ?: ""
                    )
                )
            }
            // Without a top banner, the secondary banner alone is at index 0.
            secondaryBanner?.apply {
                banners.add(
                    Banner(
                        mainCopy = main_copy ?: "",
                        subCopy = sub_copy ?: "",
                        imageUrl = image_url ?: "",
                        url = url ?: "",
                        categoryId = categoryId,
                        contentPlacement = contentPlacement,
                        trackingTitle = secTitle ?: ""
                    )
                )
            }
            listener.success.onSuccess(banners)
        } ?: run {
            listener.failure.onError(ZennetraAPI.ZennetraError("No banners for category ${categoryId}"))
        }
    }
}
