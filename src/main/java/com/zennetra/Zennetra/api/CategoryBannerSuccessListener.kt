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
        // A missing browse page fails; a page with no banners succeeds with an empty list.
        d?.browsePage?.let {
            val topTitle = it.topBannerTrackingTitle
            val topBanner = it.topBanner
            val secTitle = it.secondaryBannerTrackingTitle
            val secondaryBanner = it.secondaryBanner
            // Top banner comes first, then secondary; either may be absent.
            val banners = arrayListOf<Banner>()
            // Missing text fields and tracking title become empty strings.
            topBanner?.apply {
                banners.add(
                    Banner(
                        mainCopy = mainCopy ?: "",
                        subCopy = subCopy ?: "",
                        imageUrl = imageUrl ?: "",
                        url = url ?: "",
                        categoryId = categoryId,
                        contentPlacement = contentPlacement,
                        trackingTitle = topTitle ?: ""
                    )
                )
            }
            // The secondary banner pairs with the secondary tracking title, not the top one.
            secondaryBanner?.apply {
                banners.add(
                    Banner(
                        mainCopy = mainCopy ?: "",
                        subCopy = subCopy ?: "",
                        imageUrl = imageUrl ?: "",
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
